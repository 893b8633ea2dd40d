/*
 * Builds a list of clickable rows from two inputs, the event's intervals and the followed
 * athletes, and fill rebuilds it in full whenever either setter runs, so they can come in any
 * order. videoSplit decides for one athlete and one interval whether a video row applies; fill and
 * hasAthletesWithVideoRepetition both rely on it, so the rows and the check agree. Taps go to one
 * OnUserInteractionListener that is read at tap time, so it can be set after the rows exist.
 */
package com.allefen.view_live.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Interval;
import com.allefen.core_copernico.model.Split;
import com.allefen.view_live.R;

import java.util.ArrayList;

/**
 * The followed athletes with the video repetitions of their passings: a row per athlete and,
 * below it, a row per interval whose split records video and where the athlete has a time.
 */
public class VideoRepetitionsPanel extends SidePanel {

    public interface OnUserInteractionListener {
        void onAthleteClicked(DataAthlete athlete);

        void onVideoRepClicked(DataAthlete athlete, Split split, String intervalName);
    }

    private final LinearLayout list;
    private OnUserInteractionListener listener;
    /**
     * Both lists start empty and the setters turn null into an empty list, so fill and the check
     * never iterate over null.
     */
    private ArrayList<Interval> intervals = new ArrayList<>();
    private ArrayList<DataAthlete> athletes = new ArrayList<>();

    public VideoRepetitionsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vl_panel_video_repetitions, this, true);
        list = findViewById(R.id.video_rep_list);
        findViewById(R.id.video_rep_close).setOnClickListener(v -> close());
    }

    public void setOnFindAthleteClickedListener(OnClickListener onClickListener) {
        findViewById(R.id.video_rep_find_athlete).setOnClickListener(onClickListener);
    }

    public void setOnUserInteractionListener(OnUserInteractionListener listener) {
        this.listener = listener;
    }

    public void setEventIntervals(ArrayList<Interval> intervals) {
        this.intervals = intervals == null ? new ArrayList<>() : intervals;
        fill();
    }

    public void setFollowingAthletes(ArrayList<DataAthlete> athletes) {
        this.athletes = athletes == null ? new ArrayList<>() : athletes;
        fill();
    }

    public boolean hasAthletesWithVideoRepetition() {
        for (DataAthlete athlete : athletes) {
            for (Interval interval : intervals) {
                if (videoSplit(athlete, interval) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The split of the interval that records video, when the athlete has passed it. */
    private Split videoSplit(DataAthlete athlete, Interval interval) {
        // The athlete has passed the interval when its name is a key of the rankings map or of the
        // times map; && binds tighter than ||, so each map is null-checked before it is read, and
        // a null map counts as no entry.
        boolean passed = athlete.getRankings() != null && athlete.getRankings().containsKey(interval.getName())
                || athlete.getTimes() != null && athlete.getTimes().containsKey(interval.getName());
        if (passed && interval.getSplits() != null) {
            for (Split split : interval.getSplits()) {
                // Boolean.TRUE.equals treats a null flag as false; only the first split flagged
                // for video is returned, so each interval gives at most one row per athlete.
                if (Boolean.TRUE.equals(split.getVideoRepeat())) {
                    return split;
                }
            }
        }
        return null;
    }

    private void fill() {
        // Clearing first keeps rows from piling up across repeated setter calls.
        list.removeAllViews();
        for (DataAthlete athlete : athletes) {
            // Example: dorsal 12 and a name N give the row "12 N".
            row(athlete.getDorsal() + " " + athlete.getName(), v -> {
                if (listener != null) {
                    listener.onAthleteClicked(athlete);
                }
            });
            for (Interval interval : intervals) {
                Split split = videoSplit(athlete, interval);
                if (split != null) {
                    // Each row's lambda captures its own athlete, split and interval, so a tap
                    // reports the interval of the row touched.
                    row("  \u25B6 " + interval.getName(), v -> {
                        if (listener != null) {
                            listener.onVideoRepClicked(athlete, split, interval.getName());
                        }
                    });
                }
            }
        }
    }

    private void row(String text, OnClickListener onClick) {
        // Inflated with list as parent but not attached, so the item gets layout params that suit
        // list, then added by hand.
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.vl_item_text, list, false);
        row.setText(text);
        row.setOnClickListener(onClick);
        list.addView(row);
    }
}
