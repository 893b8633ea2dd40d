/*
 * Shows a video by loading its URL into a JavaScript-enabled web view, offers a share chooser for
 * a second URL, and pauses the web view along with the activity.
 */
package com.allefen.view_commons.view;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.view_commons.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Plays a video URL full screen in a web view; "share" sends the share URL.
 */
@EActivity(R.layout.vc_activity_video_player)
public class ActivityVideoPlayer extends AppCompatActivity {

    @Extra
    protected String url;

    @Extra
    protected String shareUrl;

    @ViewById
    protected WebView video;

    @AfterViews
    void init() {
        video.getSettings().setJavaScriptEnabled(true);
        // Lets the page start playback without a tap, so autoplaying embeds begin on open.
        video.getSettings().setMediaPlaybackRequiresUserGesture(false);
        video.setWebChromeClient(new WebChromeClient());
        video.loadUrl(url);
    }

    @Click
    void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // A null title leaves the chooser's default heading.
        startActivity(Intent.createChooser(send, null));
    }

    @Override
    protected void onPause() {
        // Pausing the web view before super stops its media and scripts while the screen is
        // hidden.
        video.onPause();
        super.onPause();
    }
}
