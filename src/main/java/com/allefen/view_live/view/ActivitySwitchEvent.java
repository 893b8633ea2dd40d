/*
 * Loads the race given by raceId and lists its event names, then fetches all races and appends
 * each one whose slug differs from raceId. The fetches are nested, so the races always come after
 * the events. The events field marks where the two parts meet: a tap below it returns an event
 * position, and a tap at or past it picks a slug from otherRaces and writes it into
 * GlobalVariables.
 */
package com.allefen.view_live.view;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.DataRace;
import com.allefen.core_copernico.model.Event;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.RacesResponse;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.GlobalVariables;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The events of the race, then the other races. An event is returned with "changeEvent" and its
 * position; another race becomes the current one and is returned cancelled with "changeRace".
 */
@EActivity(R.layout.vl_list)
public class ActivitySwitchEvent extends AppCompatActivity {

    /**
     * Keys of the result extras; both flags are set to the int 1, and the position goes under
     * EXTRA_CHANGE_POS.
     */
    public static final String EXTRA_CHANGE_RACE = "activitySwitchEvent:changeRace";
    public static final String EXTRA_CHANGE_EVENT = "activitySwitchEvent:changeEvent";
    public static final String EXTRA_CHANGE_POS = "activitySwitchEvent:changePos";

    @Extra
    protected String raceId;
    @Inject
    RaceService raceService;
    @ViewById(R.id.list)
    ListView list;
    /**
     * Adapter rows: event names at positions 0 to events-1, then the other races' names.
     */
    private final List<String> rows = new ArrayList<>();
    /**
     * Slugs kept alongside the race rows: otherRaces.get(i) belongs to rows.get(events + i).
     */
    private final List<String> otherRaces = new ArrayList<>();
    /**
     * Set before the races fetch, so it counts only event rows; a race without valid data gives 0,
     * and then every row is a race.
     */
    private int events;

    @AfterViews
    void init() {
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        raceService.get(raceId, new EmptyDefaultCallback<Race>() {
            @Override
            public void onSuccess(Race race) {
                if (race != null && race.hasValidData()) {
                    for (Event event : race.getDataRace().getEvents()) {
                        rows.add(event.getName());
                    }
                }
                events = rows.size();
                raceService.getRacesList(new EmptyDefaultCallback<RacesResponse>() {
                    @Override
                    public void onSuccess(RacesResponse races) {
                        if (races != null && races.getData() != null) {
                            for (DataRace other : races.getData()) {
                                if (!StringUtils.isEqual(other.getSlug(), raceId)) {
                                    otherRaces.add(other.getSlug());
                                    rows.add(other.getName());
                                }
                            }
                        }
                        // The adapter is set only inside the nested callback, once both parts of
                        // rows are built.
                        list.setAdapter(new ArrayAdapter<>(ActivitySwitchEvent.this, R.layout.vl_item_text, rows));
                    }
                });
            }
        });
    }

    @ItemClick(R.id.list)
    void rowClicked(int position) {
        Intent data = new Intent();
        // Example: with 3 events and 2 other races, position 1 returns event position 1, and
        // position 4 picks otherRaces.get(1).
        if (position < events) {
            // Choosing an event leaves GlobalVariables unchanged; the caller applies the returned
            // position.
            setResult(RESULT_OK, data.putExtra(EXTRA_CHANGE_EVENT, 1).putExtra(EXTRA_CHANGE_POS, position));
        } else {
            // The new race becomes current before finishing, with its event reset to empty and
            // posEvent to 0. The result is RESULT_CANCELED, and the change-race flag marks that
            // the race changed.
            GlobalVariables.race = otherRaces.get(position - events);
            GlobalVariables.event = "";
            GlobalVariables.posEvent = 0;
            setResult(RESULT_CANCELED, data.putExtra(EXTRA_CHANGE_RACE, 1));
        }
        finish();
    }
}
