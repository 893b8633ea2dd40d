package com.podcopic.animationlib.library;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Stand-in for SmartAnimation (not served): plays a fade on a view with Android's own
 * AlphaAnimation.
 */
public class SmartAnimation {

    private final AnimationType type;
    private long duration = 300;

    private SmartAnimation(AnimationType type) {
        this.type = type;
    }

    public static SmartAnimation with(AnimationType type) {
        return new SmartAnimation(type);
    }

    public SmartAnimation duration(long duration) {
        this.duration = duration;
        return this;
    }

    public void playOn(View view) {
        AlphaAnimation animation = type == AnimationType.FadeIn ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
