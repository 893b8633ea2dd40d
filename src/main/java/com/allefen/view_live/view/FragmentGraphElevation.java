/*
 * Draws the current event's course as one flat horizontal line, with a tick and the name of each
 * split placed in proportion to its distance. On view creation the fragment injects its race
 * service, returns the custom view at once, then asks for the race in GlobalVariables.race. When
 * the race arrives, the splits of the event at GlobalVariables.posEvent fill the list shared with
 * the inner view, and invalidate makes onDraw run again. Until then only the bare line is drawn.
 */
package com.allefen.view_live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.Split;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.GlobalVariables;

import org.androidannotations.annotations.EFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The current event's profile under the map: its length with a mark and the name of each split.
 * The race data holds no altitudes, so the profile is flat.
 */
@EFragment
public class FragmentGraphElevation extends Fragment {

    @Inject
    RaceService raceService;
    private final List<Split> splits = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to come before raceService is used below, or the field is still null.
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        Graph graph = new Graph(inflater.getContext());
        // The view is already returned when this callback fires, so the splits are added later and
        // a redraw is forced.
        raceService.get(GlobalVariables.race, new EmptyDefaultCallback<Race>() {
            @Override
            public void onSuccess(Race race) {
                // A null race, invalid data, an index past the event list or null splits each
                // leave the list empty and the line unmarked.
                if (race != null && race.hasValidData() && GlobalVariables.posEvent < race.getDataRace().getEvents().size()
                        && race.getDataRace().getEvents().get(GlobalVariables.posEvent).getSplits() != null) {
                    splits.addAll(race.getDataRace().getEvents().get(GlobalVariables.posEvent).getSplits());
                    graph.invalidate();
                }
            }
        });
        return graph;
    }

    private class Graph extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Graph(Context context) {
            super(context);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(4);
            paint.setTextSize(24);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double length = 0;
            for (Split split : splits) {
                // length ends as the largest split distance, the right end of the scale, and stays
                // 0 with no splits.
                length = Math.max(length, split.getSomeDistance());
            }
            float y = getHeight() * 0.6f;
            float margin = 16;
            float width = getWidth() - 2 * margin;
            canvas.drawLine(margin, y, margin + width, y, paint);
            for (Split split : splits) {
                // Example: margin 16, width 968, length 42 and a split at 21 give x = 16 + 21 / 42
                // * 968 = 500. With length 0 every tick sits at the left margin, and no division
                // takes place.
                float x = margin + (float) (length <= 0 ? 0 : split.getSomeDistance() / length * width);
                canvas.drawLine(x, y - 12, x, y + 12, paint);
                canvas.drawText(split.getName(), x, y - 16, paint);
            }
        }
    }
}
