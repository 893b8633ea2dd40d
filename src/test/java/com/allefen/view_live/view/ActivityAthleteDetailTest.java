/*
 * Robolectric tests of ActivityAthleteDetail and its two classification fragments, run against a
 * StandInServer and a socket server started for each test. modules builds the copernico,
 * sportmaniacs, commons and live modules the way App does. It also sets GlobalVariables race,
 * event and posEvent, which the screens read, so it must run before any screen is opened. Tables
 * are compared as text: rows flattens each table row to its visible texts joined by "|", and tab
 * switches between the split times, rankings and cards views. Passings sent through CopernicoApi
 * over the socket test live updates, and the recorded analytics calls show which events each step
 * reports.
 */
package com.allefen.view_live.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.utils.DateUtil;
import com.allefen.core_copernico.ioc.DefaultServiceFactory;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.stubs.server.CopernicoApi;
import com.allefen.stubs.server.CopernicoSocket;
import com.allefen.stubs.server.ProfileApi;
import com.allefen.stubs.server.ProxyApi;
import com.allefen.stubs.server.ResultsApi;
import com.allefen.stubs.server.StandInServer;
import com.allefen.view_commons.CommonsEnv;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.view.ActivityActionBinding_;
import com.allefen.view_commons.view.ActivityVideoPlayer_;
import com.allefen.view_commons.view.widget.SwitchMultiButton;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.service.analytics.AnalyticsService;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.view.fragments.FragmentClassificationAthleteExtended_;
import com.allefen.view_live.view.fragments.FragmentClassificationAthlete_;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivityAthleteDetailTest {

    private static final String RACE = "valencia-10k-2026";
    /**
     * Start times in epoch milliseconds. A video URL ends with the start plus the split's time,
     * for example START_10K + 2460000 for a 0:41:00 finish.
     */
    private static final long START_10K = Instant.parse("2026-12-13T09:00:00Z").toEpochMilli();
    private static final long START_RELAY = Instant.parse("2026-12-13T10:00:00Z").toEpochMilli();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of every live AnalyticsService method called, in call order, filled by the proxy in
     * modules.
     */
    private final List<String> analytics = new ArrayList<>();
    private StandInServer server;
    private CopernicoApi api;
    private CopernicoSocket socket;
    private ViewLiveApp liveApp;
    /**
     * Injected from the commons component. Its appUserService sets the action binding before a
     * video tap.
     */
    private CommonsEnv.Services commons;

    @Rule
    public TestName test = new TestName();

    @Before
    public void start() throws Exception {
        // Every test in this class gets a socket server, since the screens listen for passings.
        socket = new CopernicoSocket(0).start();
        server = new StandInServer(0);
        // Only anAthleteFinishingWhile... matches this name, so renaming that test would cost it
        // this change to the seed.
        if (test.getMethodName().contains("FinishingWhile")) {
            // the relay athlete is still on its last leg
            server.seed().getAsJsonArray("races").get(0).getAsJsonObject().getAsJsonArray("athletes").get(8).getAsJsonObject()
                    .getAsJsonObject("times").remove("finish");
        }
        api = new CopernicoApi(server, socket);
        server.api("copernico", api).api("results", new ResultsApi(server)).api("profiles", new ProfileApi(server))
                .api("proxy", new ProxyApi(server)).start();
    }

    @After
    public void stop() {
        server.stop();
        socket.stop();
    }

    /** Builds the modules as App does, athlete lookups of several events or not, on the event at posEvent. */
    private void modules(boolean multiEvent, int posEvent) {
        // multiEvent is the factory's last argument. Only the event-change test passes true.
        DefaultServiceFactory copernico = new DefaultServiceFactory(app, server.baseUrl("copernico"), socket.url(), server.baseUrl("virtual"), multiEvent);
        com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory sportmaniacs =
                new com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory(app, server.baseUrl("copernico"), server.baseUrl("results"));
        new ViewCommonsApp.Builder(app)
                .coreSportmaniacsFactory(sportmaniacs)
                .coreProxyFactory(new CPServiceFactory(server.baseUrl("proxy"), "timepulse"))
                .analyticsService((com.allefen.view_commons.service.AnalyticsService) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{com.allefen.view_commons.service.AnalyticsService.class}, (proxy, method, args) -> null))
                .baseProfileUrl(server.baseUrl("profiles"))
                .build();
        liveApp = new ViewLiveApp.Builder(app)
                .racesGroup("timepulse")
                .urlCopernico(server.baseUrl("copernico"))
                .coreCopernicoFactory(copernico)
                .coreSportmaniacsFactory(sportmaniacs)
                .analyticsService((AnalyticsService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{AnalyticsService.class},
                        (proxy, method, args) -> {
                            // Records the method name and answers null, so the calls have no other
                            // effect.
                            analytics.add(method.getName());
                            return null;
                        }))
                .build();
        commons = new CommonsEnv.Services();
        ViewCommonsApp.getInstance().getAppComponent().inject(commons);
        // These statics set which race and event the screens open on. Any posEvent other than 0
        // names the event "relay".
        GlobalVariables.race = RACE;
        GlobalVariables.posEvent = posEvent;
        GlobalVariables.event = posEvent == 0 ? "10k" : "relay";
    }

    private static void waitFor(BooleanSupplier done) {
        // The same poll as in ViewLiveAppTest: up to 15 s of real time, with 50 ms of main-looper
        // clock and 5 ms of sleep per round, failing with "timed out".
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

    /** Opens the athlete as the map does and waits for the classification it shows. */
    private ActivityAthleteDetail open(String athlete) {
        // The generated builder puts the athlete id in the userId extra.
        Intent intent = ActivityAthleteDetail_.intent(app).userId(athlete).get();
        ActivityAthleteDetail activity = Robolectric.buildActivity(ActivityAthleteDetail_.class, intent).setup().get();
        // More than one row means data rows have arrived beyond the header.
        waitFor(() -> fragment(activity) != null && rows(fragment(activity)).size() > 1);
        return activity;
    }

    private static Fragment fragment(FragmentActivity activity) {
        // Null until the activity adds its classification fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.athlete_detail_container);
    }

    /** The table's rows, the texts of each joined by "|". */
    private static List<String> rows(Fragment fragment) {
        List<String> rows = new ArrayList<>();
        TableLayout table = fragment.getView().findViewById(R.id.table);
        for (int i = 0; i < table.getChildCount(); i++) {
            rows.add(text(table.getChildAt(i)));
        }
        return rows;
    }

    private static String text(View view) {
        // INVISIBLE and GONE views both count as empty, so a hidden video cell adds nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            // A "|" goes only between two non-empty parts, so empty children add no separators.
            // For example, a 5k row with an invisible video cell reads "5k|0:19:50|0:19:50|3:58
            // /km".
            text.append(text.length() > 0 && !child.isEmpty() ? "|" : "").append(child);
        }
        return text.toString();
    }

    private static ViewGroup row(Fragment fragment, String start) {
        TableLayout table = fragment.getView().findViewById(R.id.table);
        for (int i = 0; i < table.getChildCount(); i++) {
            // Callers pass prefixes such as "Leg 1|". The leg's title row, whose text is just "Leg
            // 1", then fails the match, and the data row is found.
            if (text(table.getChildAt(i)).startsWith(start)) {
                return (ViewGroup) table.getChildAt(i);
            }
        }
        // A missing row fails the test with every row listed.
        throw new AssertionError(start + " not in " + rows(fragment));
    }

    /** Picks a tab once the cards have made it the third one. */
    private static void tab(Fragment fragment, int tab) {
        SwitchMultiButton tabs = fragment.getView().findViewById(R.id.switchTable);
        waitFor(() -> tabs.getChildCount() == 3);
        tabs.setSelectedTab(tab);
        // Idling the main looper lets the table redraw for the chosen tab before its rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void singleSportAthleteShowsSplitTimesRankingsAndCards() {
        modules(false, 0);
        ActivityAthleteDetail activity = open("101");
        Fragment fragment = fragment(activity);
        // Cleared after loading, so the list checked below holds only calls made by the tab
        // switches and the video tap.
        analytics.clear();
        assertTrue(fragment instanceof FragmentClassificationAthlete_);
        assertEquals(View.GONE, activity.findViewById(R.id.athlete_detail_loading).getVisibility());
        // Tab 0 shows split times. The finish at 0:41:00 is 2460000 ms, the offset used in the
        // video URL below.
        assertEquals(List.of("Split|Official|Net|Pace", "5k|0:19:50|0:19:50|3:58 /km", "finish|0:41:00|0:41:00|4:06 /km"), rows(fragment));

        tab(fragment, 1);
        // Tab 1 shows positions overall, by category and by gender.
        assertEquals(List.of("Split|Pos.|Cat.|Gender", "5k|3|1|1", "finish|3|1|1"), rows(fragment));
        tab(fragment, 2);
        List<String> cards = rows(fragment);
        assertTrue(cards.toString(), cards.contains("Total km|10") && cards.get(0).endsWith("|Runners VLC"));
        assertEquals(List.of("eventAthleteRanking", "eventAthleteMoveInfo"), analytics);

        // the finish split has its video: the player opens on it once the action binding is
        // done; the 5k row keeps the column
        tab(fragment, 0);
        // Child 4 is the video cell. It is INVISIBLE on the 5k row, so the column keeps its place,
        // while the finish row has a video to tap.
        assertEquals(View.INVISIBLE, row(fragment, "5k").getChildAt(4).getVisibility());
        // With "carrier", the tap opens ActivityActionBinding_ first, and the player starts only
        // after RESULT_OK comes back.
        commons.appUserService.actionBindingPicked("carrier", new EmptyDefaultCallback<>());
        row(fragment, "finish").getChildAt(4).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent binding = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityActionBinding_.class.getName(), binding.getComponent().getClassName());
        shadowOf(activity).receiveResult(binding, Activity.RESULT_OK, null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer_.class.getName(), player.getComponent().getClassName());
        assertEquals(server.baseUrl("copernico") + "races/" + RACE + "/video/finish/101/" + (START_10K + 2460000), player.getStringExtra("url"));
        assertEquals(List.of("eventAthleteRanking", "eventAthleteMoveInfo", "eventAthleteTiming", "eventAthleteTapVideoMeta", "getToken"), analytics);
    }

    @Test
    public void theAthletesOwnEventGivesItsEstimateAndAPushReloadsTheRanking() {
        modules(false, 0);
        // a host that asked for another event than the athlete's
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is asked for relay, but athlete 105 runs the 10k, so the rows follow the
        // athlete's own event.
        Fragment fragment = FragmentClassificationAthlete_.builder().athleteId("105").eventSelected("relay").build();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Three rows: header, 5k and finish. The finish row shows an estimate built from START_10K
        // + 1420000, 23 min 40 s after the start, until a real passing arrives.
        waitFor(() -> rows(fragment).size() == 3);
        // still running at the 5k: the 10K's predicted finish, at the pace it ran the 5k
        assertEquals("finish|" + host.getString(R.string.athlete_estimated, DateUtil.getTimeFromMillis(START_10K + 1420000)), rows(fragment).get(2));

        waitFor(() -> socket.listeners(RACE + "/105") == 1);
        // A finish passing at 2900000 ms must replace the estimate with 0:48:20.
        api.passing(RACE, "105", "finish", 2900000);
        waitFor(() -> rows(fragment).get(2).startsWith("finish|0:48:20"));
    }

    @Test
    public void multiLegAthleteShowsLegRowsAndTablesAndItsVideoThroughTheActionBinding() {
        modules(false, 1);
        ActivityAthleteDetail activity = open("201");
        Fragment fragment = fragment(activity);
        // A relay event uses the extended fragment, with a table for each leg.
        assertTrue(fragment instanceof FragmentClassificationAthleteExtended_);
        // the leader's time, each main leg's time and pace; then each leg's title, header and intervals
        assertEquals(List.of("0:38:20|0:19:10|3:50 /km|0:21:10|4:14 /km",
                "Leg 1", "Split|Partial|Total|Pace", "Leg 1|0:19:10|0:19:10|3:50 /km|Video",
                "Leg 2", "Split|Partial|Total|Pace", "Leg 2|0:21:10|0:40:20|4:14 /km"), rows(fragment));
        // Leg 2 has no video, so its cell is GONE. The row text still starts with "Leg 2|" because
        // its other cells are visible.
        assertEquals(View.GONE, row(fragment, "Leg 2|").getChildAt(4).getVisibility());

        // In the extended fragment, tab 1 starts with a summary row, followed for each leg by its
        // title, header and positions.
        tab(fragment, 1);
        assertEquals(List.of("1|1|1|Pos.|Female|MIXED|MIXED|2|1|2|2|1|2",
                "Leg 1", "Split|Pos.|Gender|Cat.", "Leg 1|2|1|2", "Leg 2", "Split|Pos.|Gender|Cat.", "Leg 2|2|1|2"), rows(fragment));

        // no binding asks for the videos: the player opens
        tab(fragment, 0);
        // With "email", the tap starts the player directly. Its URL ends with START_RELAY +
        // 1150000, the 0:19:10 time of leg 1.
        commons.appUserService.actionBindingPicked("email", new EmptyDefaultCallback<>());
        row(fragment, "Leg 1|").getChildAt(4).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl("copernico") + "races/" + RACE + "/video/leg1/201/" + (START_RELAY + 1150000), player.getStringExtra("url"));

        // the carrier binding does: its screen first, the player once it is done, not when left
        commons.appUserService.actionBindingPicked("carrier", new EmptyDefaultCallback<>());
        // Cancelled first, then OK: each tap opens the binding screen, but only the OK result is
        // followed by a player start. That leaves exactly one player intent, after which the queue
        // is empty.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            row(fragment, "Leg 1|").getChildAt(4).performClick();
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent binding = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityActionBinding_.class.getName(), binding.getComponent().getClassName());
            assertEquals("athlete_videorepetition", binding.getStringExtra("actionTarget"));
            shadowOf(activity).receiveResult(binding, result, null);
        }
        assertEquals(ActivityVideoPlayer_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAthleteFinishingWhileTheCardsShowRedrawsThemAndEndsLoading() {
        modules(false, 1);
        ActivityAthleteDetail activity = open("201");
        Fragment fragment = fragment(activity);
        tab(fragment, 2);
        // Before the passing, 5 km are covered. The finish passing at 2420000 ms, the 0:40:20 that
        // is leg 2's total in the unchanged seed, must bring 10 km and hide the loading view.
        assertTrue(rows(fragment).contains("Total km|5"));
        waitFor(() -> socket.listeners(RACE + "/201") == 1);
        api.passing(RACE, "201", "finish", 2420000);
        waitFor(() -> rows(fragment).contains("Total km|10")
                && activity.findViewById(R.id.athlete_detail_loading).getVisibility() == View.GONE);
    }

    @Test
    public void aLeftScreensLateAthleteReplySubscribesNothing() {
        modules(false, 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = FragmentClassificationAthleteExtended_.builder().athleteId("201").build();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Removed right after being added, before the athlete reply can come back.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Three seconds of real time with the looper running let the late reply land. Afterwards,
        // no listener may exist for the athlete.
        long settled = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(0, socket.listeners(RACE + "/201"));
    }

    @Test
    public void changingTheEventReloadsAndMakesItTheOneOnShow() {
        modules(true, 0);
        ActivityAthleteDetail activity = open("102");
        Fragment fragment = fragment(activity);
        // The event selector is visible only because modules was built with multiEvent true.
        TextView events = fragment.getView().findViewById(R.id.eventComboBox);
        assertEquals(View.VISIBLE, events.getVisibility());
        assertEquals("10k", events.getText().toString());

        events.performClick();
        // The chooser is a dialog whose ListView is found by searching its decor view. Position 1
        // is the relay.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        waitFor(() -> rows(fragment).size() == 3 && rows(fragment).get(1).startsWith("Leg 1"));
        assertEquals("relay", events.getText().toString());
        assertEquals(List.of("Split|Official|Net|Pace", "Leg 1|0:20:50|0:20:50|4:10 /km", "Leg 2|0:21:40|0:21:40|4:20 /km"), rows(fragment));
        // The choice is also written to the shared GlobalVariables.
        assertEquals("relay", GlobalVariables.event);
        assertEquals(1, GlobalVariables.posEvent);
    }

    private static ListView find(View view) {
        // Searches depth-first and returns the first ListView in child order, or null when there
        // is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
