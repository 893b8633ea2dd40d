/*
 * Builds a horizontal strip of images from a race info item's JSON object, with an optional title.
 * setData fills the name and title, then inflates one item view per entry in "assets". Each item's
 * click either opens its "link" in another app or expands its full-size image through onExpand.
 * Picasso loads are posted on the Handler with staggered delays, and a global layout listener
 * calls fixWidth until both widths are measured. setData relies on the views, Picasso instance and
 * Handler bound in init.
 */
package com.allefen.view_commons.view.widget.raceinformation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.allefen.core_commons.base.model.RaceInfoItem;
import com.allefen.view_commons.R;
import com.squareup.picasso.Picasso;

public class RaceInfoGallery extends RaceInfoExpandable<String> {
	
    protected TextView raceinfogallery_name;
    protected TextView raceinfotitle_name;
    protected LinearLayout containerCardViewPhotos;
    protected HorizontalScrollView horizontalScrollView;
    protected View separator;
    
    private Picasso picasso;
    protected Handler handler;
    
    public RaceInfoGallery(Context context) {
        super(context);
    }
    
    public RaceInfoGallery (Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    @Override
    protected void init() {
        // The layout is attached to this view, so the widgets below are found inside it.
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        raceinfogallery_name = view.findViewById(R.id.raceinfogallery_name);
        raceinfotitle_name = view.findViewById(R.id.raceinfotitle_name);
        containerCardViewPhotos = view.findViewById(R.id.containerCardViewPhotos);
        horizontalScrollView = view.findViewById(R.id.horizontalScrollView);
        separator = view.findViewById(R.id.separator);
        picasso = Picasso.with(getContext());
        handler = new Handler();
    }
    
    /**
     * Returns false while either width is still zero, which happens before the first layout pass,
     * so the listener tries again later. A row narrower than the scroll view is stretched to its
     * width and centred: a 600 px row in a 1080 px scroller becomes 1080 px wide with CENTER
     * gravity. A wider row goes back to WRAP_CONTENT with no gravity, so it scrolls from the
     * start.
     */
    private boolean fixWidth(){
        int containerScrollWidth = horizontalScrollView.getWidth();
        int containerPhotosWidth = containerCardViewPhotos.getWidth();
        if(containerScrollWidth != 0 && containerPhotosWidth != 0){
            FrameLayout.LayoutParams containerPhotosParams = (FrameLayout.LayoutParams) containerCardViewPhotos.getLayoutParams();
            if(containerPhotosWidth < containerScrollWidth){
                containerPhotosParams.gravity = Gravity.CENTER;
                containerPhotosParams.width = containerScrollWidth;
            }else{
                containerPhotosParams.gravity = 0;
                containerPhotosParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            }
            containerCardViewPhotos.setLayoutParams(containerPhotosParams);
            // Requests a new layout so the changed params take effect.
            horizontalScrollView.requestLayout();
            return true;
        }
        return false;
    }
    
    protected int getLayoutId() {
        return R.layout.vl_view_raceinfo_gallery;
    }
    
    protected int getItemLayoutId() {
        return R.layout.vl_item_raceinfo_gallery;
    }
    
    @Override
    public void setData(RaceInfoItem raceInfoItem) {
        raceinfogallery_name.setText(raceInfoItem.getName());
        final JsonObject objectData = raceInfoItem.getDataAsObject();
        if(objectData != null){
            // The listener removes itself only once fixWidth has applied a width, so it keeps
            // running on every layout pass until then.
            containerCardViewPhotos.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(fixWidth()){
                        containerCardViewPhotos.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            
            // The title is shown only when the key exists and holds a non-empty string; otherwise
            // the title view is hidden.
            if(objectData.has("title") && objectData.get("title").getAsString().length() > 0){
                raceinfotitle_name.setText(objectData.get("title").getAsString());
                raceinfotitle_name.setVisibility(VISIBLE);
            }else{
                raceinfotitle_name.setVisibility(GONE);
            }

            // "assets" must be a JSON array, and each entry an object with a string "url".
            JsonArray jsonArray = objectData.get("assets").getAsJsonArray();
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            for(int i = 0; i < jsonArray.size(); i++){
                // The item is inflated without attaching so it gets the container's layout params;
                // it is added after its listeners are set.
                View photoView = layoutInflater.inflate(getItemLayoutId(), containerCardViewPhotos, false);
                ImageView imageView = photoView.findViewById(R.id.cardViewGalleryImage);
                final String imageUrl = jsonArray.get(i).getAsJsonObject().get("url").getAsString();
                
                if(jsonArray.get(i).getAsJsonObject().has("link")){
                    final String linkImage = jsonArray.get(i).getAsJsonObject().get("link").getAsString();
                    photoView.setOnClickListener(v -> {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(linkImage));
						// Any exception from startActivity is swallowed, so a link with no app to
						// handle it does nothing.
						try{
							getContext().startActivity(intent);
						} catch(Exception e){}
					});
                } else {
					// Falls back to the thumbnail url when the asset has no "full" image.
					final String imageFull = jsonArray.get(i).getAsJsonObject().has("full") ?
							jsonArray.get(i).getAsJsonObject().get("full").getAsString() : imageUrl;
					
                    // Passes the title text as it is at click time, which is empty when no title
                    // was given.
                    photoView.setOnClickListener(v -> onExpand(RaceInfoGallery.this, raceinfotitle_name.getText().toString(), imageFull));
				}
                // Loads are staggered: item 0 starts at 1000 ms, item 3 at 300 + 1000 = 1300 ms.
                int delay = 100 * i;
                handler.postDelayed(() -> {
					if(false){
					    picasso.load(imageUrl).fit().centerInside().into(imageView);
                    }else{
					    // fit() waits until the ImageView has a size, then centerCrop fills it
					    // while keeping the aspect ratio.
					    picasso.load(imageUrl).fit().centerCrop().into(imageView);
                    }
				}, oneSecondLater(delay));
                containerCardViewPhotos.addView(photoView);
            }
        }
    }
    
    /**
     * Adds a fixed 1000 ms base to the per-item offset.
     */
    private int oneSecondLater(int millisecondsPrevious){
		return millisecondsPrevious + 1000;
	}
}
