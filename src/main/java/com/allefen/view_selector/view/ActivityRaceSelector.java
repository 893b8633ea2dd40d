/*
 * Lists the races of the configured group, one row each with a live and a results button, and
 * fetches each race's assets before handing it to the live or rankings module. init injects the
 * AppService, reports the screen and starts load, which clears the rows, shows a loading message
 * and then fills rows or a message from the race service's callback. A static weak reference
 * tracks the resumed instance so push handling can open a race on it. The live map's result can
 * chain into opening another race, and a settings screen closed with RESULT_OK reloads the list.
 */
package com.allefen.view_selector.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.core_sportmaniacs.model.race.Race;
import com.allefen.core_sportmaniacs.model.race.RaceGroupResponse;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.ioc.components.InjectableAppService;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.view.ActivityMap;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_selector.R;
import com.allefen.view_selector.ViewSelectorApp;
import com.allefen.view_selector.service.AnalyticsService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The race selector: the races of the app's race group from the results API, each opened live
 * or in results with its assets from the app profile; the settings screen is one tap away.
 */
@EActivity(R.layout.vs_activity_race_selector)
public class ActivityRaceSelector extends AppCompatActivity implements InjectableAppService {

    static final int REQUEST_LIVE = 1;
    static final int REQUEST_RESULTS = 2;
    static final int REQUEST_SETTINGS = 3;

    /** The selector on screen, if any. */
    private static WeakReference<ActivityRaceSelector> shown = new WeakReference<>(null);

    /**
     * Bound by field name to the view of the same id; rows are added by show and removed by load.
     */
    @ViewById
    LinearLayout vs_races;
    @ViewById
    TextView vs_message;
    /**
     * Null until init runs the injection, and raceAssets calls it, so no race can be opened before
     * init.
     */
    private AppService appService;
    /** The race last opened live. */
    private String liveRace;

    /**
     * Null when no selector is resumed or the last one has been collected.
     */
    public static ActivityRaceSelector shown() {
        return shown.get();
    }

    @AfterViews
    void init() {
        // Must come before load and any open, because raceAssets uses the injected appService.
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
        analytics().screenRaceSelector(this);
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the most recently resumed selector wins.
        shown = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        // Cleared only while it still points here, so an older instance pausing after a newer one
        // resumed does not erase the newer one.
        if (shown.get() == this) shown.clear();
        super.onPause();
    }

    @Override
    public void setAppService(AppService appService) {
        this.appService = appService;
    }

    /**
     * Hands the race's assets from the app profile to the callback, or plain assets where the
     * profile can't be had: what the modules' launchRace takes.
     */
    public static void raceAssets(AppService appService, String race, String lang, DefaultCallback<AppAssets> callback) {
        // The unified callback is reached on success and failure alike, and it calls onSuccess
        // with an empty AppAssets when none came back, so the caller's launch goes ahead either
        // way.
        appService.getRaceAppAssets(new String[]{race}, lang, new UnifiedDefaultCallback<AppAssets>() {
            @Override
            public void onResult(boolean success, AppAssets appAssets, String error, int code) {
                callback.onSuccess(appAssets == null ? new AppAssets() : appAssets);
            }
        });
    }

    private AnalyticsService analytics() {
        // Looked up on each call rather than kept in a field.
        return ViewSelectorApp.getInstance().getAppComponent().getAnalyticsService();
    }

    void load() {
        ViewSelectorApp app = ViewSelectorApp.getInstance();
        // Clearing first keeps a reload after settings from doubling the rows.
        vs_races.removeAllViews();
        vs_message.setText(R.string.vs_loading);
        // The group is read from the app at call time, so a reload after saving settings lists the
        // new group.
        app.getAppComponent().getRaceService().getRacesListByGroup(app.getRaceGroup(),
                getString(R.string.display_language), new DefaultCallback<RaceGroupResponse>() {
                    @Override
                    public void onSuccess(RaceGroupResponse response) {
                        // A null response, null data or an empty list all end on the no-races
                        // message; otherwise the message is cleared and one row is added per race,
                        // in response order.
                        List<Race> races = response == null ? null : response.getData();
                        if (races == null || races.isEmpty()) {
                            vs_message.setText(R.string.vs_no_races);
                            return;
                        }
                        vs_message.setText("");
                        for (Race race : races) show(race);
                    }

                    @Override
                    public void onFailure(String error, int statusCode) {
                        // The list stays empty, since load cleared it before the request.
                        vs_message.setText(R.string.vs_races_failed);
                    }
                });
    }

    private void show(Race race) {
        // Inflated against vs_races for its layout params but not attached, so addView attaches it
        // exactly once.
        View row = getLayoutInflater().inflate(R.layout.vs_item_race, vs_races, false);
        ((TextView) row.findViewById(R.id.vs_race_name)).setText(race.getName());
        // The modules get the slug, not the displayed name; a tap carries no push data.
        row.findViewById(R.id.vs_race_live).setOnClickListener(v -> openLive(race.getSlug(), null));
        row.findViewById(R.id.vs_race_results).setOnClickListener(v -> openResults(race.getSlug()));
        vs_races.addView(row);
    }

    /** Opens the race in the live module; the push data, if any, goes along. */
    public void openLive(String race, NotificationData notificationData) {
        // Reported before the assets are fetched, so an open counts even when the launch later
        // fails.
        analytics().eventRaceOpened(race, "live");
        // Recorded before launching so onLiveClosed can tell the same race from a switch to
        // another one.
        liveRace = race;
        raceAssets(appService, race, getString(R.string.display_language), new EmptyDefaultCallback<AppAssets>() {
            @Override
            public void onSuccess(AppAssets appAssets) {
                // Started with REQUEST_LIVE so the map's result reaches onLiveClosed.
                ViewLiveApp.getInstance().launchRace(ActivityRaceSelector.this, race, REQUEST_LIVE, appAssets, notificationData);
            }
        });
    }

    void openResults(String race) {
        analytics().eventRaceOpened(race, "results");
        raceAssets(appService, race, getString(R.string.display_language), new EmptyDefaultCallback<AppAssets>() {
            @Override
            public void onSuccess(AppAssets appAssets) {
                // The race group is read from the selector app at launch time, like the list in
                // load.
                ViewRankingsApp.getInstance().launchRace(ActivityRaceSelector.this, race, null,
                        ViewSelectorApp.getInstance().getRaceGroup(), REQUEST_RESULTS, appAssets, null);
            }
        });
    }

    @Click
    void vs_settings() {
        // Started for a result so onSettingsClosed can reload after a save.
        ActivitySelectorSettings_.intent(this).startForResult(REQUEST_SETTINGS);
    }

    /**
     * The map closes with RESULT_OK and its race, another one when the user switched to it, which
     * is then opened; anything else means the race could not be opened.
     */
    @OnActivityResult(REQUEST_LIVE)
    void onLiveClosed(int resultCode, @OnActivityResult.Extra(ActivityMap.EXTRA_RACE_SLUG) String race) {
        // Example: the map closes RESULT_OK with the slug last opened live, so the message is
        // cleared and nothing reopens; with another slug, openLive runs for it without push data;
        // any other result code shows vs_race_failed.
        vs_message.setText(resultCode == RESULT_OK ? "" : getString(R.string.vs_race_failed));
        if (resultCode == RESULT_OK && race != null && !race.equals(liveRace)) openLive(race, null);
    }

    @OnActivityResult(REQUEST_SETTINGS)
    void onSettingsClosed(int resultCode) {
        // A cancelled settings screen leaves the list as it is.
        if (resultCode == RESULT_OK) load();
    }
}
