/*
 * After injection, the screen shows the search box, loads the athletes of GlobalVariables.race and
 * rebuilds the list on every text change. The athletes list holds everything loaded, and shown
 * holds the filtered subset in adapter order, so a tapped row's position indexes shown. A tap
 * sends the athlete to the subscription service; only when that succeeds is the follow also
 * recorded with the sportmaniacs service and a toast shown.
 */
package com.allefen.view_live.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.model.AthletesResponse;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;
import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowed;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.service.analytics.AnalyticsService;
import com.allefen.view_live.util.GlobalVariables;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * The race's athletes, filtered by bib or name as typed; a tap follows the athlete (added to the
 * device's subscription). With finishActivity the screen closes after following.
 */
@EActivity(R.layout.vl_list)
public class ActivitySearchAndFollowAthletes extends AppCompatActivity {

    /**
     * When true the screen finishes after a successful follow; after a failure it stays open.
     */
    @Extra
    protected boolean finishActivity;
    @Inject
    AthleteService athleteService;
    @Inject
    SubscriptionService subscriptionService;
    @Inject
    com.allefen.core_sportmaniacs.service.athlete.AthleteService smAthleteService;
    @Inject
    AnalyticsService analyticsService;
    @Inject
    CopernicoPrefs_ myPrefs;
    @ViewById(R.id.list_search)
    EditText search;
    @ViewById(R.id.list)
    ListView list;
    /**
     * Starts empty so filter can run before the load completes; the fetched list replaces it. A
     * response without data keeps the previous list.
     */
    private List<DataAthlete> athletes = new ArrayList<>();
    /**
     * Must stay in step with the adapter rows: filter fills both in the same loop, and
     * athleteClicked uses the click position as an index here.
     */
    private final List<DataAthlete> shown = new ArrayList<>();

    @AfterViews
    void init() {
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        search.setVisibility(View.VISIBLE);
        // Only afterTextChanged acts; each edit runs filter and rebuilds the adapter.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
        athleteService.getAthletes(GlobalVariables.race, new EmptyDefaultCallback<AthletesResponse>() {
            @Override
            public void onSuccess(AthletesResponse response) {
                if (response != null && response.getData() != null) {
                    athletes = response.getData();
                }
                // filter runs even when the response had no data, so the list shows whatever
                // athletes holds, possibly nothing.
                filter();
            }
        });
    }

    private void filter() {
        // Query and rows are lower-cased with Locale.ROOT, so matching does not depend on the
        // device locale. An empty query matches every row. Example: typing "7" keeps bibs 7, 17
        // and 70 and any name containing 7.
        String text = search.getText().toString().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (DataAthlete athlete : athletes) {
            // If a part is null, concatenation writes "null" into the row, which is then shown and
            // searchable.
            String row = athlete.getDorsal() + " " + athlete.getName() + " " + athlete.getSurname();
            if (row.toLowerCase(Locale.ROOT).contains(text)) {
                shown.add(athlete);
                rows.add(row);
            }
        }
        // A new adapter on each pass, replacing the old one.
        list.setAdapter(new ArrayAdapter<>(this, R.layout.vl_item_text, rows));
    }

    @ItemClick(R.id.list)
    void athleteClicked(int position) {
        // The athlete is taken from shown now, so a filter change before the response does not
        // change who is recorded or named in the toast.
        DataAthlete athlete = shown.get(position);
        // Sends the race, the stored subscription id, the athlete id, the analytics token, the
        // app's package name and its display language.
        subscriptionService.putAthleteToSubscription(GlobalVariables.race, myPrefs.subscriptionId().get(), athlete.getId(),
                analyticsService.getToken(), getPackageName(), getString(R.string.display_language), new EmptyDefaultCallback<SubscriptionResponse>() {
                    @Override
                    public void onSuccess(SubscriptionResponse response) {
                        // Recorded by bib, not by id. The result is not awaited: the toast is
                        // shown right after this call.
                        smAthleteService.setAthleteFollowed(GlobalVariables.race, new AthleteFollowed(athlete.getDorsal()), new EmptyDefaultCallback<>());
                        Toast.makeText(ActivitySearchAndFollowAthletes.this, getString(R.string.vl_following, athlete.getName()), Toast.LENGTH_SHORT).show();
                        if (finishActivity) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        Toast.makeText(ActivitySearchAndFollowAthletes.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
