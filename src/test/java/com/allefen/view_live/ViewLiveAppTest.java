/*
 * Robolectric end-to-end tests of the live module. Each test starts a StandInServer with the
 * copernico, results, profiles and proxy APIs and builds the commons and live modules against its
 * base URLs. It then drives the real activities through launchRace, the map, its tabs, the race
 * information screen and the event switcher. waitFor couples Robolectric's main looper with real
 * time, so replies arriving on other threads get processed, while settle flushes delayed
 * main-thread work before a click. The test method's name chooses the fixture in start, so
 * renaming a test can cost it its socket server or its second race. GlobalVariables is static
 * state the app sets on launch, and the tests read or set it directly.
 */
package com.allefen.view_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.Credentials;
import com.allefen.core_sportmaniacs.model.user.ResponseLogin;
import com.allefen.view_commons.view.ActivityLogin_;
import com.allefen.view_commons.view.ActivityTakePhotoCamera_;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;
import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.stubs.server.CopernicoApi;
import com.allefen.stubs.server.CopernicoSocket;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.stubs.server.ProfileApi;
import com.allefen.stubs.server.ProxyApi;
import com.allefen.stubs.server.ResultsApi;
import com.allefen.stubs.server.StandInServer;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_commons.model.NotificationInfo;
import com.allefen.view_live.service.NotificationService;
import com.google.firebase.messaging.RemoteMessage;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_commons.view.widget.raceinformation.RaceInfoMap;
import com.allefen.view_live.view.ActivityInfoRace_;
import com.allefen.view_live.view.ActivityMap;
import com.allefen.view_live.view.ActivityMap_;
import com.allefen.view_live.view.ActivitySwitchEvent_;
import com.allefen.view_live.view.fragments.FragmentFollowing_;
import com.allefen.view_live.view.fragments.FragmentResultsExt_;
import com.allefen.view_live.view.fragments.FragmentTrophies_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ViewLiveAppTest {

    /**
     * The seeded race, used by openMap and as the slug expected back from the map.
     */
    private static final String RACE = "valencia-10k-2026";
    /**
     * In the seed only for tests whose name contains "SecondRace".
     */
    private static final String SECOND_RACE = "valencia-10k-2027";

    /** The activity that opens the live module; it declares onActivityResult as launchRace needs. */
    public static class Caller extends Activity {
        /**
         * One {requestCode, resultCode} pair per result, in arrival order. The failure test reads
         * index 0 and then index 1.
         */
        final List<int[]> results = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(new int[]{requestCode, resultCode});
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Records push registrations and sends passings through the socket when one runs.
     */
    private CopernicoApi api;
    private CopernicoSocket socket;
    private CCServiceFactory copernico;
    private ViewLiveApp liveApp;
    private Caller caller;
    /**
     * Set by openMap and kept so a later intent can be delivered to the same running map through
     * newIntent.
     */
    private ActivityController<ActivityMap_> controller;

    @Rule
    public TestName test = new TestName();

    @Before
    public void start() throws Exception {
        // the socket server takes seconds to stop: only the test of pushes has one
        socket = test.getMethodName().contains("SocketPush") ? new CopernicoSocket(0).start() : null;
        server = new StandInServer(0);
        // Only aSecondRace... matches this name. The deep copy lets the slug change without
        // touching the first race's data.
        if (test.getMethodName().contains("SecondRace")) {
            // a race of the user's own, added to the seed
            JsonObject second = server.seed().getAsJsonArray("races").get(0).getAsJsonObject().deepCopy();
            second.addProperty("slug", SECOND_RACE);
            server.seed().getAsJsonArray("races").add(second);
        }
        // Gets the socket, or null when none runs, so passings can reach listeners only in the
        // SocketPush test.
        api = new CopernicoApi(server, socket);
        // Each API is mounted under a name, and the factories below reach it through
        // baseUrl(name).
        server.api("copernico", api).api("results", new ResultsApi(server)).api("profiles", new ProfileApi(server))
                .api("proxy", new ProxyApi(server)).start();
        // Without a socket server the copernico factory is still given a fixed socket address so
        // it can be built. The last argument is the multi-event flag, as in
        // ActivityAthleteDetailTest.modules.
        copernico = new com.allefen.core_copernico.ioc.DefaultServiceFactory(app, server.baseUrl("copernico"), socket == null ? "http://127.0.0.1:9/" : socket.url(), server.baseUrl("virtual"), false);
        com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory sportmaniacs =
                new com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory(app, server.baseUrl("copernico"), server.baseUrl("results"));
        // The commons module is configured first, with the same sportmaniacs factory the live
        // module gets. Its analytics service is a dynamic proxy that answers every call with null.
        new ViewCommonsApp.Builder(app)
                .coreSportmaniacsFactory(sportmaniacs)
                .coreProxyFactory(new CPServiceFactory(server.baseUrl("proxy"), "timepulse"))
                .analyticsService((com.allefen.view_commons.service.AnalyticsService) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{com.allefen.view_commons.service.AnalyticsService.class}, (proxy, method, args) -> null))
                .baseProfileUrl(server.baseUrl("profiles"))
                .build();
        // as App builds it
        liveApp = new ViewLiveApp.Builder(app)
                .racesGroup("timepulse")
                .urlCopernico(server.baseUrl("copernico"))
                .coreCopernicoFactory(copernico)
                .coreSportmaniacsFactory(sportmaniacs)
                .setPrivacyUrl("http://127.0.0.1/privacy")
                .build();
        // The caller is fully set up so launchRace can start activities for result from it.
        caller = Robolectric.buildActivity(Caller.class).setup().get();
    }

    @After
    public void stop() {
        // Both servers are stopped after every test; the socket only when this test started one.
        server.stop();
        if (socket != null) {
            socket.stop();
        }
    }

    /**
     * Polls done for up to 15 seconds of real time. Each round runs 50 ms of the main looper's
     * clock, then sleeps 5 ms so replies handled on other threads can arrive. A condition still
     * false at the deadline fails the test with "timed out".
     */
    private void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs half a second of the main looper's clock, so work posted with delays up to that long
     * finishes before the next step.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Launches the race and follows the given athletes, the way the search screen does. */
    private ActivityMap openMap(String... follow) {
        // Request code 5. The started intent is only taken here; it is built into ActivityMap_
        // later by hand.
        liveApp.launchRace(caller, RACE, 5, new AppAssets());
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // follow needs the device's subscription id, which is stored once the server answers the
        // launch, so following waits for it.
        waitFor(() -> !liveApp.copernicoPrefs.subscriptionId().get().isEmpty());
        for (String athlete : follow) {
            follow(RACE, athlete);
        }
        // Following before the map is built lets the map's first load include the followed
        // athletes.
        controller = Robolectric.buildActivity(ActivityMap_.class, intent).setup();
        return controller.get();
    }

    /** Follows the athlete in the race under the device's subscription; gives the race's followed ids. */
    private String follow(String race, String athlete) {
        // Stays null until a callback runs. A failure stores an empty response so the wait ends
        // and the data check below decides.
        AtomicReference<SubscriptionResponse> done = new AtomicReference<>();
        copernico.provideSubscriptionService().putAthleteToSubscription(race, liveApp.copernicoPrefs.subscriptionId().get(), athlete, "", "app", "en",
                new DefaultCallback<SubscriptionResponse>() {
                    @Override
                    public void onSuccess(SubscriptionResponse entity) {
                        done.set(entity);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        done.set(new SubscriptionResponse());
                    }
                });
        waitFor(() -> done.get() != null);
        assertNotNull(done.get().getData());
        StringBuilder ids = new StringBuilder();
        // The ids are joined by single spaces, so one followed athlete gives, for example, "101".
        done.get().getData().forEach(a -> ids.append(a.getId()).append(' '));
        return ids.toString().trim();
    }

    private GoogleMap map(ActivityMap activity) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // Each poll asks the fragment in R.id.fragment for its map again, since that fragment can
        // be replaced by a tab. The map counts as ready only once a polyline has been drawn.
        waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (fragment instanceof SupportMapFragment) {
                ((SupportMapFragment) fragment).getMapAsync(map::set);
            }
            return map.get() != null && !map.get().getPolylines().isEmpty();
        });
        return map.get();
    }

    private Marker marker(GoogleMap map, String title) {
        // A linear search by title, where titles here are athlete ids or split names. It returns
        // null when none matches, which the waitFor conditions rely on.
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** Taps the tab and gives the rows of the list it shows in the fragment's place. */
    private String tab(ActivityMap activity, int tab, Class<?> fragmentClass) {
        // Settling first lets the previous screen's pending work finish before the click.
        settle();
        activity.findViewById(tab).performClick();
        waitFor(() -> fragmentClass.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment)));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ListView list = fragment.getView().findViewById(R.id.list);
        // The list fills only after the server answers, so the method waits for a non-empty
        // adapter as well as the fragment class.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder text = new StringBuilder();
        // The rows are the adapter items' toString values, one per line, which the tests match
        // with startsWith and contains.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    @Test
    public void launchRaceRegistersThePushSubscribesOnceAndOpensTheMap() {
        // Request code 5 with no AppAssets; the launch is expected to set GlobalVariables.event to
        // "10k".
        liveApp.launchRace(caller, RACE, 5);
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ActivityMap_.class.getName(), intent.getComponent().getClassName());
        assertEquals("10k", GlobalVariables.event);
        // The first launch must both store a subscription id and send exactly one push
        // registration, of type "android" and named after the package.
        waitFor(() -> !liveApp.copernicoPrefs.subscriptionId().get().isEmpty() && api.pushRegistrations.size() == 1);
        assertEquals("android", api.pushRegistrations.get(0).get("type").getAsString());
        assertEquals(app.getPackageName(), api.pushRegistrations.get(0).get("app_name").getAsString());
        String subscription = liveApp.copernicoPrefs.subscriptionId().get();

        // a second launch keeps the stored subscription
        liveApp.launchRace(caller, RACE, 5);
        // A second registration shows that each launch registers the push again, while the stored
        // subscription id stays the same.
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null && api.pushRegistrations.size() == 2);
        assertEquals(subscription, liveApp.copernicoPrefs.subscriptionId().get());
    }

    @Test
    public void aRaceThatFailsToLoadReachesTheCallersOnActivityResult() {
        // An unknown slug never starts the map. The caller's onActivityResult receives request
        // code 7 and result code 0, which is Activity.RESULT_CANCELED.
        liveApp.launchRace(caller, "no-such-race", 7);
        waitFor(() -> !caller.results.isEmpty());
        assertEquals(7, caller.results.get(0)[0]);
        assertEquals(0, caller.results.get(0)[1]);
        assertEquals(null, shadowOf(caller).getNextStartedActivityForResult());
        // a race without events is as good as none
        liveApp.launchRace(caller, "turia-half-2026", 8);
        waitFor(() -> caller.results.size() == 2);
        assertEquals(8, caller.results.get(1)[0]);
    }

    @Test
    public void aRaceThatFailsToLoadOnTheMapClosesTheLoader() {
        // a race without events is not valid
        GlobalVariables.race = "turia-half-2026";
        // Built without an intent, the map reads the race from GlobalVariables.race. Once the
        // error toast appears, the loading dialog must be closed and the map placeholder gone.
        ActivityMap activity = Robolectric.buildActivity(ActivityMap_.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.placeholderMap).getVisibility());
    }

    @Test
    public void theMapShowsRouteSplitsAndFollowedAthletesAndASocketPushMovesAMarker() {
        // Athlete 105 is still running and 101 has finished, as the visibility checks below show.
        ActivityMap activity = openMap("105", "101");
        GoogleMap map = map(activity);
        // The route polyline has five points.
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        waitFor(() -> marker(map, "105") != null && marker(map, "101") != null);
        for (String split : new String[]{"start", "5k", "finish"}) {
            assertNotNull(split, marker(map, split));
        }
        // still running: shown half way; finished: kept hidden
        Marker running = marker(map, "105");
        assertTrue(running.isVisible());
        assertFalse(marker(map, "101").isVisible());
        LatLng halfWay = running.getPosition();
        // The running marker starts away from the coordinates it reaches after the finish passing
        // below.
        assertNotEquals(new LatLng(39.4699, -0.3763), halfWay);
        // The favourites counter matches the two followed athletes.
        assertEquals("2", ((TextView) activity.findViewById(R.id.favoritesCount)).getText().toString());
        // the race's live video plays in the small player while the event runs
        waitFor(() -> activity.findViewById(R.id.cardviewFragmentPlayer).getVisibility() == View.VISIBLE);

        // The map must already listen on RACE + "/105" before the passing is sent, so the test
        // waits for that listener.
        waitFor(() -> socket.listeners(RACE + "/105") > 0);
        // A finish passing at 2500000 ms, 0:41:40 after the start. The next wait ends when the
        // marker's position changes.
        api.passing(RACE, "105", "finish", 2500000);
        waitFor(() -> !halfWay.equals(running.getPosition()));
        assertEquals(new LatLng(39.4699, -0.3763), running.getPosition());

        // a push about this race is claimed and handed to the map, which opens the athlete
        NotificationService notifications = liveApp.getSharedComponents().getNotificationService();
        // A push about another race is not claimed. One about RACE is claimed and starts
        // ActivityMap_ from the application.
        assertFalse(notifications.manageNotification(push("turia-half-2026")));
        assertTrue(notifications.manageNotification(push(RACE)));
        Intent toMap = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMap_.class.getName(), toMap.getComponent().getClassName());
        // Delivered to the running map through the kept controller. The map then starts the
        // athlete detail for result with userId "105".
        controller.newIntent(toMap);
        Intent toAthlete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("105", toAthlete.getStringExtra("userId"));
    }

    private NotificationInfo push(String race) {
        // Shaped as a Firebase data message of type athlete for athlete "105", then converted the
        // way the notification service receives it.
        Bundle data = new Bundle();
        data.putString("type", "athlete");
        data.putString("race", race);
        data.putString("athlete", "105");
        return NotificationConverter.toNotificationInfo(new RemoteMessage(data));
    }

    @Test
    public void theTabsShowTheServersDataAndBackReturnsToTheLiveTab() {
        ActivityMap activity = openMap("105", "101");
        map(activity);

        // Each tab is judged by its list rows. Results must start with position 1 for bib 102,
        // following must show 105 running and 101 finished, and trophies must hold a category
        // block.
        String results = tab(activity, R.id.tabResults, FragmentResultsExt_.class);
        assertTrue(results, results.startsWith("1. 102 Luis Pérez  0:36:50"));
        String following = tab(activity, R.id.tabFav, FragmentFollowing_.class);
        assertTrue(following, following.contains("105 Elena Ruiz  running") && following.contains("101 Ana García  finished"));
        String trophies = tab(activity, R.id.tabTrophy, FragmentTrophies_.class);
        assertTrue(trophies, trophies.contains("SENF\n  1. Ana"));
        settle();

        // Back from a non-live tab returns to the map instead of finishing, which map(activity)
        // waits to see redrawn.
        activity.onBackPressed();
        map(activity);
        assertFalse(activity.isFinishing());
        // without a stored subscription the live tab still draws the map
        liveApp.copernicoPrefs.subscriptionId().remove();
        tab(activity, R.id.tabResults, FragmentResultsExt_.class);
        settle();
        activity.onBackPressed();
        map(activity);
        // on the live tab, back leaves with the race
        settle();
        // Back finishes the map only on the live tab, returning RACE under
        // ActivityMap.EXTRA_RACE_SLUG.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(RACE, shadowOf(activity).getResultIntent().getStringExtra(ActivityMap.EXTRA_RACE_SLUG));
    }

    @Test
    public void aSecondRaceFollowsUnderTheDevicesSubscriptionWithItsOwnListAndShowsItsPhotos() {
        // The first race follows 105 under the device's subscription before the second race is
        // launched.
        openMap("105");
        String subscription = liveApp.copernicoPrefs.subscriptionId().get();
        liveApp.launchRace(caller, SECOND_RACE, 5, new AppAssets());
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // follow returns only "101", so the second race keeps its own list, while the subscription
        // id is the same as for the first race.
        assertEquals("101", follow(SECOND_RACE, "101"));
        assertEquals(subscription, liveApp.copernicoPrefs.subscriptionId().get());

        // the photo panel draws the race's photos from their addresses
        ActivityMap activity = Robolectric.buildActivity(ActivityMap_.class, intent).setup().get();
        map(activity);
        settle();
        activity.findViewById(R.id.photos).performClick();
        ViewGroup photos = activity.findViewById(R.id.photos_list);
        // The wait ends when three images exist and the last one has a drawable, so it also covers
        // the image loading.
        waitFor(() -> photos.getChildCount() == 3 && ((ImageView) photos.getChildAt(2)).getDrawable() != null);
    }

    @Test
    public void uploadingAPhotoFromTheMapLogsInFirst() {
        ActivityMap activity = openMap();
        map(activity);
        settle();
        // With no logged-in user, the upload button opens ActivityLogin_ for result instead of the
        // camera.
        activity.findViewById(R.id.uploadPhoto).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityLogin_.class.getName(), login.getComponent().getClassName());
        AtomicReference<Boolean> logged = new AtomicReference<>();
        // The login reply is awaited before the OK result is delivered to the map. With that
        // result, the map goes on to ActivityTakePhotoCamera_.
        new com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory(app, null, server.baseUrl("results")).provideAppUserService()
                .login(new Credentials("runner@example.com", "secret", "android", "", "", ""), new EmptyDefaultCallback<ResponseLogin>() {
                    @Override
                    public void onSuccess(ResponseLogin response) {
                        logged.set(response.isOk());
                    }
                });
        waitFor(() -> logged.get() != null);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(ActivityTakePhotoCamera_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void raceInformationMoreShowsTheTextOpensThePhotoAndEnlargesTheMap() {
        ActivityMap activity = openMap();
        map(activity);
        settle();
        // Tapping graph_fragment starts ActivityInfoRace_, which is built here from the started
        // intent.
        activity.findViewById(R.id.graph_fragment).performClick();
        ActivityInfoRace_ info = Robolectric.buildActivity(ActivityInfoRace_.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout sections = info.findViewById(R.id.info_sections);
        // Six sections arrive after the server answers. The indexes used are 0 for the wave, 1 for
        // the text section with "Timing", 2 for photos and 3 for the RaceInfoMap.
        waitFor(() -> sections.getChildCount() == 6);
        assertEquals(View.VISIBLE, ((View) sections.getChildAt(0).findViewById(R.id.raceinfowave_location).getParent()).getVisibility());

        // On this screen, "more" opens an alert dialog with the item's title and its text.
        sections.getChildAt(1).findViewById(R.id.raceinfos_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Timing", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("The chip goes on the shoe, never on the bib.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim());
        dialog.dismiss();

        ((ViewGroup) sections.getChildAt(2).findViewById(R.id.containerCardViewPhotos)).getChildAt(0).performClick();
        // A photo tap opens it with ACTION_VIEW on its address.
        Intent photo = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals("https://valencia10k.example/course.jpg", photo.getDataString());

        RaceInfoMap raceMap = (RaceInfoMap) sections.getChildAt(3);
        // After "more" and a settle, the map view's height must equal the height of the sections'
        // parent.
        raceMap.findViewById(R.id.raceinfomap_more).performClick();
        settle();
        assertEquals(((View) sections.getParent()).getHeight(), raceMap.getMapView().getHeight());
    }

    @Test
    public void switchingEventThroughTheSwitchersResult() {
        ActivityMap activity = openMap();
        map(activity);
        settle();

        activity.findViewById(R.id.race).performClick();
        // The race button opens ActivitySwitchEvent_ for result, and the switcher's result is fed
        // back to the map by hand.
        Intent toSwitcher = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivitySwitchEvent_ switcher = Robolectric.buildActivity(ActivitySwitchEvent_.class, toSwitcher).setup().get();
        ListView list = switcher.findViewById(R.id.list);
        // Three rows. Position 1 is picked as the relay event of the same race; in the second
        // round below, position 2 is another race.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 1, 1);
        assertTrue(switcher.isFinishing());
        shadowOf(activity).receiveResult(toSwitcher, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
        assertEquals("relay", GlobalVariables.event);
        assertEquals(1, GlobalVariables.posEvent);
        // map(activity) is called again on each poll until the relay's "leg1" marker is drawn.
        waitFor(() -> {
            GoogleMap map = map(activity);
            return marker(map, "leg1") != null;
        });

        // another race: the map closes and hands the new race to its caller
        settle();
        activity.findViewById(R.id.race).performClick();
        toSwitcher = shadowOf(activity).getNextStartedActivityForResult().intent;
        switcher = Robolectric.buildActivity(ActivitySwitchEvent_.class, toSwitcher).setup().get();
        ListView races = switcher.findViewById(R.id.list);
        waitFor(() -> races.getAdapter() != null && races.getAdapter().getCount() == 3);
        // Picking another race finishes the map, which returns that race's slug as its result.
        races.performItemClick(null, 2, 2);
        shadowOf(activity).receiveResult(toSwitcher, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals("turia-half-2026", shadowOf(activity).getResultIntent().getStringExtra(ActivityMap.EXTRA_RACE_SLUG));
    }
}
