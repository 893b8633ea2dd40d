/*
 * Fetches the race named by GlobalVariables.race, then builds one of two classification fragments
 * for the athlete and places it in the container. The loading view is shown during the fetch and
 * hidden as soon as the callback arrives, whatever the result. Only the single-sport fragment
 * writes the event it picks back into GlobalVariables.
 */
package com.allefen.view_live.view;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_copernico.model.Event;
import com.allefen.core_copernico.model.Interval;
import com.allefen.core_copernico.model.Race;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.view.fragments.FragmentClassificationAthlete;
import com.allefen.view_live.view.fragments.FragmentClassificationAthleteExtended_;
import com.allefen.view_live.view.fragments.FragmentClassificationAthlete_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * An athlete of the race, opened from the map by id; hosts the athlete's classification in
 * R.id.athlete_detail_container: the extended one when the event on show is run in legs.
 */
@EActivity(R.layout.vl_activity_athlete_detail)
public class ActivityAthleteDetail extends FragmentActivity {

    /**
     * Id of the athlete to show; passed unchanged to whichever fragment is built.
     */
    @Extra
    protected String userId;
    @ViewById(R.id.athlete_detail_loading)
    protected View loading;

    /** A race that can't be read gets the single-sport classification, which reports it. */
    @AfterViews
    protected void init() {
        // After a configuration change the fragment manager restores the previous fragment, so
        // returning here avoids a second fetch and a replace that would throw away its state.
        if (getSupportFragmentManager().findFragmentById(R.id.athlete_detail_container) != null) {
            return;
        }
        showLoading();
        ViewLiveApp.getInstance().getSharedComponents().getCopernicoRaceService().get(GlobalVariables.race, new UnifiedDefaultCallback<Race>() {
            @Override
            public void onResult(boolean success, Race race, String error, int status) {
                hideLoading();
                Fragment fragment;
                // The checks run left to right: success, a non-null race and hasValidData come
                // before getDataRace is read, so a failed fetch takes the else branch instead of
                // throwing. posEvent must be a valid index into the events list.
                if (success && race != null && race.hasValidData() && hasLegs(race.getDataRace().getEvents().get(GlobalVariables.posEvent))) {
                    fragment = FragmentClassificationAthleteExtended_.builder().athleteId(userId).build();
                } else {
                    FragmentClassificationAthlete base = FragmentClassificationAthlete_.builder().athleteId(userId).build();
                    // the event picked there becomes the one on show, which the map reads back
                    base.setOnEventChangedListener(pos -> GlobalVariables.setRace(race, pos));
                    fragment = base;
                }
                // commitAllowingStateLoss lets the replace go through even when the callback
                // arrives after the activity has saved its state, where commit() would throw.
                getSupportFragmentManager().beginTransaction().replace(R.id.athlete_detail_container, fragment).commitAllowingStateLoss();
            }
        });
    }

    /**
     * True as soon as one interval has a non-null leg; a null interval list counts as no legs.
     * Example: intervals with legs null and "swim" give true.
     */
    private static boolean hasLegs(Event event) {
        if (event.getIntervals() != null) {
            for (Interval interval : event.getIntervals()) {
                if (interval.getLeg() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }
}
