/*
 * Keeps its own list of photos, which setData replaces, and binds each position to an ImageView
 * cell that Picasso fills, fitted and center-cropped. animateView and itemClicked are the hooks a
 * subclass overrides; as written here no cell fades and a tap does nothing.
 */
package com.allefen.view_rankings.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allefen.core_sportmaniacs.model.photo.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The race photos as thumbnails loaded with the given Picasso. Subclasses pick the cells that fade
 * in and act on a tap.
 */
public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    private final Context context;
    private final Picasso picasso;
    /**
     * setData copies the entries into this list, so later changes to the caller's list do not show
     * until setData runs again.
     */
    private final List<Photo> photos = new ArrayList<>();

    public PhotoGalleryAdapter(Context context, Picasso picasso) {
        this.context = context;
        this.picasso = picasso;
    }

    public void setData(List<Photo> data) {
        photos.clear();
        photos.addAll(data);
        notifyDataSetChanged();
    }

    public boolean animateView(int position) {
        return false;
    }

    public void itemClicked(Photo photo, int position) {
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both dimensions match the parent, so the cell's size comes from the RecyclerView's
        // layout manager.
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Photo photo = photos.get(position);
        picasso.load(photo.getUrl()).fit().centerCrop().into(holder.image);
        // The position is read at tap time, so it follows moves since binding, while photo stays
        // the one bound here.
        holder.image.setOnClickListener(v -> itemClicked(photo, holder.getAdapterPosition()));
        // The fade runs on every bind the subclass approves, rebinds while scrolling included:
        // alpha starts at 0 and reaches 1 over 600 ms.
        if (animateView(position)) {
            holder.image.setAlpha(0f);
            holder.image.animate().alpha(1f).setDuration(600);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
