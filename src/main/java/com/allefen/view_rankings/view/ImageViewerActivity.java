/*
 * Shows one race photo filling the view. Once the views are bound, it loads the image with Picasso
 * from the photo's URL.
 */
package com.allefen.view_rankings.view;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.allefen.core_sportmaniacs.model.photo.Photo;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.service.AnalyticsService;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import javax.inject.Inject;

/** One race photo over the whole screen. */
@EActivity(R.layout.vr_activity_image_viewer)
public class ImageViewerActivity extends FragmentActivity {

    @Extra
    protected Photo photo;

    @Inject
    protected AnalyticsService analyticsService;

    @ViewById
    protected ImageView image;

    @AfterViews
    protected void init() {
        ViewRankingsApp.getInstance().getAppComponent().inject(this);
        // The photo extra must be present, because a null photo throws here. Picasso loads the
        // image off the main thread and sets it on the view when it is ready.
        Picasso.with(this).load(photo.getUrl()).into(image);
    }
}
