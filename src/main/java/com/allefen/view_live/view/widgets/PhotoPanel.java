/*
 * Fills a side panel with square thumbnails of the given photos, a third of the screen width on
 * each side and loaded by Glide; its close button closes the panel through SidePanel.
 */
package com.allefen.view_live.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.allefen.core_copernico.model.Photo;
import com.allefen.view_live.R;

import java.util.List;

/**
 * The race's photos, newest list from the live-timing API.
 */
public class PhotoPanel extends SidePanel {

    private final LinearLayout photos;

    public PhotoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vl_panel_photos, this, true);
        photos = findViewById(R.id.photos_list);
        findViewById(R.id.photos_close).setOnClickListener(v -> close());
    }

    public void setPhotos(List<Photo> list) {
        // Old thumbnails go first, so a null list leaves the panel empty rather than stale.
        photos.removeAllViews();
        if (list == null) {
            return;
        }
        // Example: a screen 1080 pixels wide gives 360-pixel squares.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        for (Photo photo : list) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photos.addView(image, new LinearLayout.LayoutParams(size, size));
            Glide.with(image).load(photo.getUrl()).into(image);
        }
    }
}
