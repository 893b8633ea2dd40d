package com.allefen.core_virtual.service.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.allefen.core_virtual.model.CVTrackingStatus;

/**
 * Cues as tones, unless the user turned sound off; that choice is kept in SharedPreferences so
 * every instance follows it.
 */
public class CVFeedbackServiceExt implements CVFeedbackService {

    private static final String SOUND = "sound";

    private final SharedPreferences prefs;
    private ToneGenerator tones;

    /**
     * @param tones the tone generator to play on; null makes one on first use
     */
    public CVFeedbackServiceExt(ToneGenerator tones, Context context) {
        this.tones = tones;
        // A private preferences file, so the choice survives restarts and all instances share it.
        prefs = context.getSharedPreferences("cv_feedback", Context.MODE_PRIVATE);
    }

    @Override
    public void setSound(boolean enabled) {
        // apply updates the in-memory value at once, so the next play already follows it.
        prefs.edit().putBoolean(SOUND, enabled).apply();
    }

    @Override
    public void go() {
        play(ToneGenerator.TONE_PROP_BEEP);
    }

    @Override
    public void kilometer(int km) {
        // The km number is ignored; every kilometre gets the same tone.
        play(ToneGenerator.TONE_PROP_ACK);
    }

    @Override
    public void end(CVTrackingStatus status) {
        // OK and OK_WARNING share the success tone; every other status gets the failure tone.
        boolean ok = status == CVTrackingStatus.END_OF_TRACKING_OK || status == CVTrackingStatus.END_OF_TRACKING_OK_WARNING;
        play(ok ? ToneGenerator.TONE_PROP_BEEP2 : ToneGenerator.TONE_PROP_NACK);
    }

    private void play(int tone) {
        // Sound is on until setSound(false) has been stored.
        if (prefs.getBoolean(SOUND, true)) {
            // Made lazily, so a null from the constructor costs nothing until a tone is due.
            if (tones == null) {
                tones = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            // Each tone lasts 300 ms.
            tones.startTone(tone, 300);
        }
    }
}
