/*
 * Robolectric tests on the App built from the manifest: the modules created at startup, their
 * rebuild on new endpoints through updateBaseUrl, the selector's settings flowing into the app and
 * the modules, the minimum-version check on the splash, and the launcher's path through the
 * selector to the live map, results and a push. Most tests create an AppEnv, which starts the
 * local servers and points the app at them; stop shuts them after each test. Assertions read
 * module constants and private fields directly, so renaming those breaks the tests.
 */
package com.allefen.app_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allefen.app_full.view.SplashActivity;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.core_virtual.ioc.CVServiceFactory;
import com.allefen.view_commons.CommonsEnv;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.Constants;
import com.allefen.view_live.view.ActivityMap;
import com.allefen.view_live.view.ActivityMap_;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.view.MainActivity_;
import com.allefen.view_selector.ViewSelectorApp;
import com.allefen.view_selector.view.ActivityRaceSelector_;
import com.allefen.view_selector.view.ActivitySelectorSettings_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The real App as Robolectric creates it from the manifest: its modules, its endpoints, the
 * selector's settings and the launcher, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The slug the first selector row opens; compared with what the live and rankings modules
     * receive.
     */
    static final String RACE = "valencia-10k-2026";

    /**
     * The same Application instance that AppEnv updates, so both see each rebuild.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private AppEnv env;

    @After
    public void stop() {
        // env stays null in the tests that never create one.
        if (env != null) env.stop();
    }

    /**
     * Fixed order, so snapshots taken before and after a rebuild compare index by index.
     */
    private Object[] modules() {
        return new Object[]{app.getViewCommonsApp(), app.getViewLiveApp(), app.getViewRankingsApp(),
                app.getViewSelectorApp(), app.getViewVirtualApp(), app.getViewChipVirtualApp(),
                app.getCoreVirtualServiceModule()};
    }

    @Test
    public void onCreateBuildsEveryModuleOnTheBuildConfigEndpoints() {
        for (Object module : modules()) assertNotNull(module);
        assertNotNull(app.getAppHealth());
        // Each module's getInstance must return the object the app holds.
        assertSame(app.getViewCommonsApp(), ViewCommonsApp.getInstance());
        assertSame(app.getViewLiveApp(), ViewLiveApp.getInstance());
        assertSame(app.getViewRankingsApp(), ViewRankingsApp.getInstance());
        assertSame(app.getViewSelectorApp(), ViewSelectorApp.getInstance());
        assertSame(app.getCoreVirtualServiceModule(), CVServiceFactory.getLastInstance());
        // Without updateBaseUrl the module constants hold the BuildConfig endpoints.
        assertEquals(BuildConfig.BASE_API, Constants.BASEURL.BASE);
        assertEquals(BuildConfig.BASE_SPORTMANIACS, com.allefen.core_sportmaniacs.util.Constants.BASEURL.BASE_SPORTMANIACS);
        assertEquals(BuildConfig.RACES_GROUP, app.getViewSelectorApp().getRaceGroup());
    }

    @Test
    public void updateBaseUrlRebuildsTheModulesOnTheGivenEndpoints() throws Exception {
        // Snapshot taken before AppEnv calls updateBaseUrl.
        Object[] before = modules();
        env = new AppEnv();
        Object[] after = modules();
        // Every module is a new object after the rebuild.
        for (int i = 0; i < before.length; i++) assertNotSame(before[i], after[i]);
        assertEquals(env.server.baseUrl("copernico"), Constants.BASEURL.BASE);
        // A real request through the rebuilt live module reaching the local server, showing the
        // endpoint is used and not only stored.
        com.allefen.core_copernico.model.Race race = AppEnv.call(cb ->
                app.getViewLiveApp().getSharedComponents().getCopernicoRaceService().get(RACE, cb));
        assertEquals("Valencia 10K", race.getDataRace().getName());

        // empty endpoints fall back to BuildConfig
        app.updateBaseUrl("", null, null, null);
        // Both an empty string and null fall back to the BuildConfig endpoints.
        assertEquals(BuildConfig.BASE_API, Constants.BASEURL.BASE);
        assertEquals(BuildConfig.BASE_SPORTMANIACS, com.allefen.core_sportmaniacs.util.Constants.BASEURL.BASE_SPORTMANIACS);
    }

    /**
     * Reads private fields by reflection, first App's coreProxyFactory and then raceGroup on its
     * race service; renaming either field breaks this.
     */
    private static String proxyRaceGroup(App app) throws Exception {
        Field factory = App.class.getDeclaredField("coreProxyFactory");
        factory.setAccessible(true);
        Object raceService = ((CPServiceFactory) factory.get(app)).provideRaceService();
        Field group = raceService.getClass().getDeclaredField("raceGroup");
        group.setAccessible(true);
        return (String) group.get(raceService);
    }

    /**
     * Values map by position onto the seven fields in the screen's order; a null leaves what the
     * screen loaded, so a partial save keeps earlier settings.
     */
    private static void save(String... values) {
        Activity settings = Robolectric.buildActivity(ActivitySelectorSettings_.class).setup().get();
        int[] ids = {R.id.vs_race_group, R.id.vs_copernico_api, R.id.vs_copernico_socket, R.id.vs_results_api,
                R.id.vs_privacy_url, R.id.vs_user, R.id.vs_password};
        // Looping over values rather than ids allows fewer values than fields.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) ((EditText) settings.findViewById(ids[i])).setText(values[i]);
        }
        settings.findViewById(R.id.vs_save).performClick();
        // A save must close the screen with RESULT_OK, which is what makes the selector reload.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void selectorSettingsReachTheAppAndTheRaceGroupReachesLiveAndProxy() throws Exception {
        env = new AppEnv();
        Object live = app.getViewLiveApp();
        // Group, both live-timing endpoints and a user are set; the results endpoint and privacy
        // URL keep what the screen loaded.
        save("other-group", env.server.baseUrl("copernico"), env.socket.url(), null, null, "ana@example.com", "secret");
        // One save reaches the live constants, the proxy race service and the selector app.
        assertEquals("other-group", Constants.RACE.RACES_GROUP);
        assertEquals("other-group", proxyRaceGroup(app));
        assertEquals("other-group", app.getViewSelectorApp().getRaceGroup());
        // Saving rebuilds the live module.
        assertNotSame(live, app.getViewLiveApp());
        assertEquals(env.server.baseUrl("copernico"), Constants.BASEURL.BASE);
        assertEquals(BuildConfig.BASE_SPORTMANIACS, com.allefen.core_sportmaniacs.util.Constants.BASEURL.BASE_SPORTMANIACS);
        // A non-empty user turns autologin on for the live module.
        assertTrue(Constants.USER.autoLogin);
        assertEquals("ana@example.com", Constants.USER.userLogin);

        // the next settings screen shows what was sent; an empty user turns autologin off
        Activity settings = Robolectric.buildActivity(ActivitySelectorSettings_.class).setup().get();
        // The screen reads back what the last save sent.
        assertEquals("other-group", ((TextView) settings.findViewById(R.id.vs_race_group)).getText().toString());
        assertEquals(env.socket.url(), ((TextView) settings.findViewById(R.id.vs_copernico_socket)).getText().toString());
        // Nulls keep every other field; only user and password are emptied.
        save(null, null, null, null, null, "", "");
        assertFalse(Constants.USER.autoLogin);

        // the race group is direct too
        app.onRaceGroupUpdate(BuildConfig.RACES_GROUP);
        assertEquals(BuildConfig.RACES_GROUP, Constants.RACE.RACES_GROUP);
        assertEquals(BuildConfig.RACES_GROUP, proxyRaceGroup(app));
    }

    @Test
    public void anAppBelowTheProfilesMinimumVersionStopsAtTheSplash() throws Exception {
        // CommonsEnv runs its own server; its first profile gets a min_version one above this
        // build's version code.
        CommonsEnv commons = new CommonsEnv(app);
        try {
            commons.server.seed().getAsJsonArray("profiles").get(0).getAsJsonObject()
                    .addProperty("min_version", String.valueOf(BuildConfig.VERSION_CODE + 1));
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TextView message = splash.findViewById(R.id.splash_message);
            // Waits for the update-required message on the splash.
            AppEnv.until(() -> message.getText().toString().equals(splash.getString(R.string.update_required)));
            // Two seconds of looper time with nothing started shows the splash stops there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            commons.server.stop();
        }
    }

    @Test
    public void launcherListsTheGroupsRacesAndOpensOneLiveAndOneInResults() throws Exception {
        env = new AppEnv();
        // The launcher intent resolved from the manifest.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Setup alone starts nothing; the splash moves on only after its checks.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // the profile's host (BuildConfig's) can't be had: the version check fails and the splash goes on
        AppEnv.until(() -> {
            // Advances the looper clock in 100 ms steps while polling; peek leaves the intent in
            // place for follow to take.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // follow asserts the next started activity is the selector and builds it.
        ActivityController<ActivityRaceSelector_> controller = AppEnv.follow(splash, ActivityRaceSelector_.class);
        assertTrue(splash.isFinishing());
        ActivityRaceSelector_ selector = controller.get();
        ViewGroup races = selector.findViewById(R.id.vs_races);
        AppEnv.until(() -> races.getChildCount() > 0);
        // The results API data gives two races, in this order.
        assertEquals(2, races.getChildCount());
        assertEquals("Valencia 10K", ((TextView) races.getChildAt(0).findViewById(R.id.vs_race_name)).getText());
        assertEquals("Turia Half Marathon", ((TextView) races.getChildAt(1).findViewById(R.id.vs_race_name)).getText());

        // opened live with plain assets (the profile can't be had), the map shows the splits
        races.getChildAt(0).findViewById(R.id.vs_race_live).performClick();
        // The live module's map, started from the selector's live button.
        ActivityMap_ liveMap = AppEnv.follow(selector, ActivityMap_.class).get();
        assertEquals(RACE, com.allefen.view_live.util.GlobalVariables.race);
        GoogleMap[] google = new GoogleMap[1];
        List<String> splits = new ArrayList<>();
        // Asks for the map on each pass until it is ready, then collects marker titles until the
        // three split markers are present.
        AppEnv.until(() -> {
            Object fragment = liveMap.getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (fragment instanceof SupportMapFragment) ((SupportMapFragment) fragment).getMapAsync(m -> google[0] = m);
            splits.clear();
            for (Marker marker : google[0] == null ? List.<Marker>of() : google[0].getMarkers()) splits.add(marker.getTitle());
            return splits.containsAll(List.of("start", "5k", "finish"));
        });
        // The camera is centred within 0.1 of latitude 39.47.
        assertEquals(39.47, google[0].getCameraPosition().target.latitude, 0.1);

        // the map closes on another race picked in its switcher: the selector opens that one
        Intent closed = new Intent().putExtra(ActivityMap.EXTRA_RACE_SLUG, RACE);
        // Request code 1 is REQUEST_LIVE; the slug equals the race last opened live, so nothing
        // should open.
        selector.onActivityResult(1, Activity.RESULT_OK, closed);
        // Waits a real second so any launch would have time to show up before asserting none did.
        long waited = System.currentTimeMillis() + 1000;
        AppEnv.until(() -> System.currentTimeMillis() > waited);
        assertNull(shadowOf(selector).getNextStartedActivity());
        // putExtra replaces the slug on the same intent, now naming the second race.
        selector.onActivityResult(1, Activity.RESULT_OK, closed.putExtra(ActivityMap.EXTRA_RACE_SLUG, "turia-half-2026"));
        TextView message = selector.findViewById(R.id.vs_message);
        // Waits until the selector's message is filled; the assertion further on expects
        // vs_race_failed.
        AppEnv.until(() -> message.getText().length() > 0);
        assertEquals("turia-half-2026", com.allefen.view_live.util.GlobalVariables.race);

        // Row 0's results button opens the rankings module on the same race.
        races.getChildAt(0).findViewById(R.id.vs_race_results).performClick();
        Intent results = AppEnv.started(() -> shadowOf(selector).getNextStartedActivity());
        assertEquals(MainActivity_.class.getName(), results.getComponent().getClassName());
        assertEquals(RACE, results.getStringExtra(MainActivity_.ID_RACE_EXTRA));

        // a race the live-timing API can't open (here: one without events) is reported on the selector
        assertEquals(selector.getString(R.string.vs_race_failed), message.getText().toString());
        // Pausing clears the selector's static reference, so no selector is on screen for the push
        // part.
        controller.pause().stop().destroy();

        // opened from a push, the splash opens the push's race live at once, with the push data
        Bundle push = new Bundle();
        // Push data keys as a RemoteMessage carries them, turned into a NotificationInfo whose
        // intent is redirected to the splash with EXTRA_FROM_PUSH.
        push.putString("type", "athlete");
        push.putString("race", RACE);
        push.putString("athlete", "3");
        Intent fromPush = NotificationConverter.toNotificationInfo(new RemoteMessage(push)).getIntent()
                .setClass(app, SplashActivity.class).putExtra(SplashActivity.EXTRA_FROM_PUSH, true);
        SplashActivity pushed = Robolectric.buildActivity(SplashActivity.class, fromPush).setup().get();
        Intent map = AppEnv.started(() -> shadowOf(pushed).getNextStartedActivity());
        assertEquals(ActivityMap_.class.getName(), map.getComponent().getClassName());
        // The map intent carries the push's NotificationData, here athlete "3".
        assertEquals("3", ((NotificationData) map.getSerializableExtra(ActivityMap_.NOTIFICATION_DATA_EXTRA)).getAthlete());
    }
}
