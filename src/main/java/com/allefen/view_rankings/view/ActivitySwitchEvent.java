/*
 * Lists the names of the race's events as a single-choice list with the current one checked, then
 * finishes with a result that tells the caller what was picked. init sets a default result before
 * anything else, so leaving by back still answers. The race request then fills the list. A tap on
 * an event, or the change-race view, overwrites that result through finishWith and closes the
 * screen.
 */
package com.allefen.view_rankings.view;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.allefen.core_sportmaniacs.model.race.Event;
import com.allefen.core_sportmaniacs.model.race.RaceResponse;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.util.ShownCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Picks another event of the race (RESULT_OK, changeEvent with its position), or, for a race of a
 * group, another race (RESULT_CANCELED with changeRace). Leaving otherwise answers RESULT_CANCELED
 * with neither; the result always carries extras.
 */
@EActivity(R.layout.vr_activity_switch_event)
public class ActivitySwitchEvent extends FragmentActivity {

    /**
     * Keys of the result extras. Each flag extra holds 1 when that choice was made, and
     * EXTRA_CHANGE_RACE holds 0 in the default result.
     */
    public static final String EXTRA_CHANGE_RACE = "activitySwitchEvent:changeRace";
    public static final String EXTRA_CHANGE_EVENT = "activitySwitchEvent:changeEvent";
    public static final String EXTRA_CHANGE_POS = "activitySwitchEvent:changePos";

    /**
     * Position of the current event in the race's event list, used to check its row and reported
     * back on a change of race.
     */
    @Extra
    protected int currentEvent;
    @Extra
    protected String raceId, racesGroup;
    @Extra
    protected Boolean hasGroup;

    @Inject
    protected RaceService raceService;
    @Inject
    protected AnalyticsService analyticsService;

    @ViewById
    protected ListView list;
    @ViewById
    protected View changeRace;

    @AfterViews
    protected void init() {
        ViewRankingsApp.getInstance().getAppComponent().inject(this);
        // Default answer: leaving without a choice returns RESULT_CANCELED with changeRace 0 and
        // no position extra.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_CHANGE_RACE, 0));
        // Boolean.TRUE.equals treats a missing hasGroup extra (null) as false, so the view is
        // hidden.
        changeRace.setVisibility(Boolean.TRUE.equals(hasGroup) ? View.VISIBLE : View.GONE);
        raceService.getRace(raceId, getString(R.string.vr_lang), new ShownCallback<RaceResponse>(this) {
            @Override
            public void onData(RaceResponse response) {
                List<String> names = new ArrayList<>();
                // A race with no events gives an empty list rather than failing.
                if (response.getData().getEvents() != null) {
                    for (Event event : response.getData().getEvents()) names.add(event.getName());
                }
                list.setAdapter(new ArrayAdapter<>(ActivitySwitchEvent.this,
                        android.R.layout.simple_list_item_single_choice, names));
                list.setItemChecked(currentEvent, true);
            }
        });
    }

    @ItemClick(R.id.list)
    protected void eventClicked(int position) {
        finishWith(RESULT_OK, EXTRA_CHANGE_EVENT, position);
    }

    @Click
    protected void changeRaceClicked() {
        finishWith(RESULT_CANCELED, EXTRA_CHANGE_RACE, currentEvent);
    }

    private void finishWith(int resultCode, String change, int position) {
        // Example: tapping the third event gives RESULT_OK with changeEvent 1 and changePos 2. The
        // change-race view gives RESULT_CANCELED with changeRace 1 and changePos equal to
        // currentEvent.
        setResult(resultCode, new Intent().putExtra(change, 1).putExtra(EXTRA_CHANGE_POS, position));
        finish();
    }
}
