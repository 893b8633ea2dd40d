/*
 * Builds its children in code: a cropped splash image filling the view, and over it a centred
 * column with a spinner above the category name in white. expandAndInit shows the spinner and
 * stretches the height to the parent, with an optional fade-in. collapse hides the spinner and
 * shrinks the height to fit. Actions passed to whenAnimationEnds wait while the fade runs and run
 * once it finishes.
 */
package com.allefen.view_rankings.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allefen.core_commons.base.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The race screen's header: the race splash in its main colour with the category shown. While
 * loading it expands over the screen with a spinner and a fade-in animation.
 */
public class PodiumLoading extends FrameLayout {

    private static final int ANIMATION_MILLIS = 400;

    private final ImageView splash;
    private final TextView categoryName;
    private final ProgressBar progress;
    private final List<Runnable> afterAnimation = new ArrayList<>();
    private boolean animating;

    public PodiumLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        splash = new ImageView(context);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so the FrameLayout draws it beneath the spinner and the text.
        addView(splash, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        categoryName = new TextView(context);
        categoryName.setTextColor(Color.WHITE);
        content.addView(progress);
        content.addView(categoryName);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Either may be null: no splash image, the default colour. */
    public void setBackgroundAndColor(String splashUrl, String mainColor) {
        // Color.parseColor needs a form it accepts, such as "#RRGGBB"; other text throws
        // IllegalArgumentException.
        if (!StringUtils.isEmpty(mainColor)) setBackgroundColor(Color.parseColor(mainColor));
        if (!StringUtils.isEmpty(splashUrl)) Picasso.with(getContext()).load(splashUrl).into(splash);
    }

    public void setCategoryName(String name) {
        categoryName.setText(name);
    }

    /** Runs the action when the running animation ends, or now when none runs. */
    public void whenAnimationEnds(Runnable action) {
        // Unless an animated expandAndInit set animating, the action runs at once on the caller's
        // thread.
        if (animating) {
            afterAnimation.add(action);
        } else {
            action.run();
        }
    }

    public void expandAndInit(boolean animate) {
        progress.setVisibility(VISIBLE);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        if (animate) {
            animating = true;
            // Starts from transparent, so the fade reaches full opacity over 400 ms. The end
            // action then clears animating and runs the queue.
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIMATION_MILLIS).withEndAction(this::animationEnded);
        }
    }

    /**
     * Leaves a running fade alone, so queued actions still run when it ends.
     */
    public void collapse() {
        progress.setVisibility(GONE);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void animationEnded() {
        animating = false;
        // Copies the queue before running it. An action that starts a new fade and queues more
        // work then adds to the emptied list, kept for the next end, not to the list being
        // iterated.
        List<Runnable> actions = new ArrayList<>(afterAnimation);
        afterAnimation.clear();
        for (Runnable action : actions) action.run();
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view that has no layout params yet, because it is not in a parent, keeps its height
        // unchanged.
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }
}
