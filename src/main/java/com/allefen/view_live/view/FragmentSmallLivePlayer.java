/*
 * Plays the race video picked by GlobalVariables.videoPos in a looping VideoView, lets the host
 * mute or unmute it, and lets a tap pause or resume it. After the views are bound, init injects
 * the race service, hooks the prepared listener and loads the race. notifyUpdateRace can be called
 * again later and only swaps the video when its URL has changed. The MediaPlayer captured on
 * preparation is what the volume calls act on, so a mute set earlier is applied once the video is
 * ready.
 */
package com.allefen.view_live.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_copernico.model.DataRace;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.GlobalVariables;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import javax.inject.Inject;

/**
 * The map's small player of the race's live video (the one at GlobalVariables.videoPos); a tap
 * pauses or resumes it.
 */
@EFragment(R.layout.vl_fragment_small_live_player)
public class FragmentSmallLivePlayer extends Fragment {

    @Inject
    RaceService raceService;
    @ViewById(R.id.small_player_video)
    VideoView video;
    private MediaPlayer mediaPlayer;
    private boolean muted;
    private boolean paused;
    private String url;

    @AfterViews
    void init() {
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        // The prepared player is kept so that later volume changes reach it, and the current muted
        // flag is applied here.
        video.setOnPreparedListener(player -> {
            mediaPlayer = player;
            player.setLooping(true);
            setVolume();
        });
        notifyUpdateRace();
    }

    /** Reloads the race and plays its video if it changed. */
    public void notifyUpdateRace() {
        raceService.get(GlobalVariables.race, new EmptyDefaultCallback<Race>() {
            @Override
            public void onSuccess(Race race) {
                // getView() is checked because the view may be gone by the time the answer
                // arrives.
                if (race == null || !race.hasValidData() || getView() == null) {
                    return;
                }
                DataRace data = race.getDataRace();
                if (data.getVideos() != null && GlobalVariables.videoPos >= 0 && GlobalVariables.videoPos < data.getVideos().size()) {
                    String newUrl = data.getVideos().get(GlobalVariables.videoPos).getUrl();
                    // Comparing against the last URL keeps a refresh from restarting the same
                    // stream. A new URL while paused is loaded but not started.
                    if (newUrl != null && !newUrl.equals(url)) {
                        url = newUrl;
                        video.setVideoURI(Uri.parse(url));
                        if (!paused) {
                            video.start();
                        }
                    }
                }
            }
        });
    }

    @Click(R.id.small_player_video)
    void videoClicked() {
        paused = !paused;
        // The pause state is copied to ActivityMap's static flag, so the activity sees the same
        // value.
        ActivityMap.videoPaused = paused;
        if (paused) {
            video.pause();
        } else {
            video.start();
        }
    }

    public void mute() {
        muted = true;
        setVolume();
    }

    public void unMute() {
        muted = false;
        setVolume();
    }

    public boolean isPaused() {
        return paused;
    }

    private void setVolume() {
        if (mediaPlayer != null) {
            // Left and right volume are both 0 when muted and both 1 otherwise.
            mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        }
    }
}
