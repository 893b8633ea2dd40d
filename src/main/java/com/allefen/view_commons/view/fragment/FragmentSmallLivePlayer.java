/*
 * The host and the view lifecycle meet through initRequested: initOnDemand() sets it and calls
 * onShow() if the web view is already bound, otherwise init() calls onShow() when the views
 * arrive, so onShow() fires only once both have happened. loadVideo() uses the web view directly,
 * so the host should call it only after onShow(). The fullscreen button opens ActivityVideoPlayer
 * with the current video's URL as both the play and the share URL.
 */
package com.allefen.view_commons.view.fragment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.allefen.view_commons.R;
import com.allefen.view_commons.view.ActivityVideoPlayer_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * A small YouTube player in a web view. The host asks for it with initOnDemand(); once the view
 * is ready the listener's onShow() says a video may be loaded.
 */
@EFragment(R.layout.vc_fragment_small_live_player)
public class FragmentSmallLivePlayer extends Fragment {

    public static class LivePlayerInfo {
        public final int id;
        public final String videoId;
        public final String videoUrl;

        public LivePlayerInfo(int id, String videoId, String videoUrl) {
            this.id = id;
            this.videoId = videoId;
            this.videoUrl = videoUrl;
        }
    }

    public interface OnLivePlayerListener {
        void onShow();
    }

    /**
     * No-op default, so onShow() can be called before the host sets a listener.
     */
    public static class OnLivePlayerListenerEmpty implements OnLivePlayerListener {
        @Override
        public void onShow() {
        }
    }

    @ViewById
    protected WebView player;

    @ViewById
    protected View fullscreen;

    private OnLivePlayerListener onLivePlayerListener = new OnLivePlayerListenerEmpty();
    /**
     * Kept as a field so a value set before the views exist is applied in init().
     */
    private boolean hasFullscreenButton = true;
    private boolean initRequested = false;
    private LivePlayerInfo video;

    @AfterViews
    void init() {
        player.getSettings().setJavaScriptEnabled(true);
        player.setWebChromeClient(new WebChromeClient());
        fullscreen.setVisibility(hasFullscreenButton ? View.VISIBLE : View.GONE);
        // Covers an initOnDemand() call that came before the views were bound.
        if (initRequested) onLivePlayerListener.onShow();
    }

    public void setOnLivePlayerListener(OnLivePlayerListener onLivePlayerListener) {
        this.onLivePlayerListener = onLivePlayerListener;
    }

    public void setHasFullscreenButton(boolean hasFullscreenButton) {
        this.hasFullscreenButton = hasFullscreenButton;
        if (fullscreen != null) fullscreen.setVisibility(hasFullscreenButton ? View.VISIBLE : View.GONE);
    }

    /** Starts the player: onShow() comes now if the view is ready, else when it is. */
    public void initOnDemand() {
        initRequested = true;
        // player is null until the views are bound; calling this twice after that fires onShow()
        // twice.
        if (player != null) onLivePlayerListener.onShow();
    }

    public void loadVideo(LivePlayerInfo video) {
        this.video = video;
        // videoId "abc" is appended after the embed path and followed by ?autoplay=1.
        player.loadUrl("https://www.youtube.com/embed/" + video.videoId + "?autoplay=1");
    }

    public void pauseVideo() {
        if (player != null) player.onPause();
    }

    @Click
    void fullscreen() {
        // Before any loadVideo() the button does nothing.
        if (video != null) {
            ActivityVideoPlayer_.intent(this).url(video.videoUrl).shareUrl(video.videoUrl).start();
        }
    }
}
