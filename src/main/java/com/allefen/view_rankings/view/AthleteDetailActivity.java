/*
 * Fetches one athlete by dorsal and event, passing the app's language string, and writes the
 * formatted result into a single text view. The text holds the name, dorsal, overall and category
 * positions, then one line per split.
 */
package com.allefen.view_rankings.view;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.allefen.core_sportmaniacs.model.athlete.AthleteResponse;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.util.AthleteFormat;
import com.allefen.view_rankings.util.ShownCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/** One athlete of an event: positions and the time at each split. */
@EActivity(R.layout.vr_activity_athlete_detail)
public class AthleteDetailActivity extends FragmentActivity {

    @Extra
    protected String dorsal, event, race;

    @ViewById
    protected TextView details;

    @AfterViews
    protected void init() {
        // The athlete service comes straight from ViewRankingsApp, so this screen makes no
        // injection call. Positions or split times that are missing print as "-" through
        // AthleteFormat.
        ViewRankingsApp.getInstance().getAthleteService().getAthlete(dorsal, event, getString(R.string.vr_lang),
                new ShownCallback<AthleteResponse>(this) {
                    @Override
                    public void onData(AthleteResponse response) {
                        details.setText(AthleteFormat.details(AthleteDetailActivity.this, response.getData()));
                    }
                });
    }
}
