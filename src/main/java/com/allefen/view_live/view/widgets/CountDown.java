/*
 * Drives the map header: setRace puts the race and event names in place and stores the start time
 * of the event's first wave, and the three click setters wire the back, race and search buttons.
 * start hides the clock, reveals it after delayMs and begins a tick that reposts itself every
 * second, then runs the end callback stepMs after the reveal. The tick reads startMillis each time
 * it runs, so setRace should come before start or the clock shows the vl_live string at once.
 */
package com.allefen.view_live.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.Event;
import com.allefen.core_copernico.model.Race;
import com.allefen.view_live.R;
import com.allefen.view_live.util.DisplayUtils;

import java.util.Locale;

/**
 * The map's header: back, the race and event (tap to switch), search, and the time left to the
 * event's start, counting down; the end of its opening animation is reported once.
 */
public class CountDown extends LinearLayout {

    private final TextView raceName;
    private final TextView eventName;
    private final TextView time;
    private final ImageView background;
    /**
     * Null until onEndAnimationRunnable sets it; end checks for null, so a start without a
     * callback is harmless.
     */
    private Runnable onEndAnimation;
    /**
     * Epoch milliseconds of the first wave's start, compared against System.currentTimeMillis; 0
     * when there is no wave or its time is not a number, which the tick shows as live.
     */
    private long startMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: 3,725,000 ms left gives 3725000/3600000 = 1 hour, 3725000/60000 = 62, 62 %
            // 60 = 2 minutes, 3725 % 60 = 5 seconds, shown as 01:02:05.
            long left = startMillis - System.currentTimeMillis();
            time.setText(left <= 0 ? getContext().getString(R.string.vl_live) : String.format(Locale.US, "%02d:%02d:%02d",
                    left / 3600000, left / 60000 % 60, left / 1000 % 60));
            // Once the start has passed, the tick stops posting itself, so the live text stays
            // without further work.
            if (left > 0) {
                postDelayed(this, 1000);
            }
        }
    };
    private final Runnable end = () -> {
        if (onEndAnimation != null) {
            onEndAnimation.run();
        }
    };

    public CountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vl_countdown, this, true);
        raceName = findViewById(R.id.countdown_race);
        eventName = findViewById(R.id.countdown_event);
        time = findViewById(R.id.countdown_time);
        background = findViewById(R.id.countdown_background);
    }

    public void setRace(Race race, int posEvent) {
        raceName.setText(race.getDataRace().getName());
        Event event = race.getDataRace().getEvents().get(posEvent);
        eventName.setText(event.getName());
        // Cleared first, so an event with no waves or an unparsable wave time does not keep the
        // previous event's start.
        startMillis = 0;
        if (event.getWaves() != null && !event.getWaves().isEmpty()) {
            try {
                startMillis = Long.parseLong(event.getWaves().get(0).getTime());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public void setOnBackClickListener(OnClickListener listener) {
        findViewById(R.id.countdown_back).setOnClickListener(listener);
    }

    public void setOnRaceClickListener(OnClickListener listener) {
        findViewById(R.id.countdown_race_layout).setOnClickListener(listener);
    }

    public void setOnSearchClickListener(OnClickListener listener) {
        findViewById(R.id.countdown_search).setOnClickListener(listener);
    }

    public void onEndAnimationRunnable(Runnable runnable) {
        onEndAnimation = runnable;
    }

    /** Shows the time left after delayMs, and ends the animation stepMs later. */
    public void start(long delayMs, long stepMs) {
        // Drops any tick and end callback still queued from an earlier start before queueing new
        // ones.
        reset();
        time.setVisibility(View.INVISIBLE);
        postDelayed(() -> {
            time.setVisibility(View.VISIBLE);
            tick.run();
        }, delayMs);
        // Timed from this call, so the end callback fires stepMs after the clock appears.
        postDelayed(end, delayMs + stepMs);
    }

    public void reset() {
        removeCallbacks(tick);
        removeCallbacks(end);
        time.setText("");
    }

    public void setupBackground(String splashUrl, String mainColor) {
        setBackgroundColor(DisplayUtils.strToColor(mainColor, 0));
        if (!StringUtils.isEmpty(splashUrl)) {
            Glide.with(background).load(splashUrl).into(background);
        }
    }

    public void setupPrimaryColor(String color) {
        raceName.setTextColor(DisplayUtils.strToColor(color, raceName.getCurrentTextColor()));
    }
}
