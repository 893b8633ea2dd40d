package com.allefen.view_rankings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory;
import com.allefen.stubs.server.ProfileApi;
import com.allefen.stubs.server.ProxyApi;
import com.allefen.stubs.server.ResultsApi;
import com.allefen.stubs.server.StandInServer;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_rankings.service.AnalyticsServiceEmpty;
import com.allefen.view_rankings.view.MainActivity_;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The shared and results modules built as the app builds them, on the core factories pointed at
 * the stand-in server; helpers to drive the screens.
 */
public abstract class RankingsEnv {

    protected StandInServer server;
    protected Application app;
    /**
     * The results factory is kept here so tests can call its user and athlete services directly;
     * it is the same instance both module builders receive.
     */
    protected CSServiceFactory results;
    /** While set, ranking summaries are held until it opens. */
    protected volatile CountDownLatch summaryGate;

    @Before
    public void startModules() throws Exception {
        // A new server is made for every test and stopped in stopServer.
        server = new StandInServer(0);
        ResultsApi resultsApi = new ResultsApi(server);
        // Results calls pass through this wrapper. While summaryGate is set, a call whose segment
        // at index 2 is "summary" waits on the latch before the real handler answers. Every other
        // call, and every call made while the gate is null, goes straight to resultsApi.
        server.api(ResultsApi.PREFIX, call -> {
            // The field is read once into a local, so a test that replaces or clears it during a
            // call can't change which latch this call waits on.
            CountDownLatch gate = summaryGate;
            if (gate != null && "summary".equals(call.segment(2))) {
                try {
                    // The wait gives up after ten seconds and its boolean result is ignored, so a
                    // latch that is never opened only delays the answer.
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt fails this call instead of letting it answer early.
                    throw new IllegalStateException(e);
                }
            }
            // Calls that were held and calls that were not are answered by the same resultsApi
            // instance.
            return resultsApi.handle(call);
        });
        // All handlers are registered by chaining, and start comes after the last one; the base
        // URLs below are read only after that.
        server.api("proxy", new ProxyApi(server)).api("profiles", new ProfileApi(server)).start();
        app = RuntimeEnvironment.getApplication();
        // The results base URL is reused for the rankings builder's urlSportmaniacs, so the
        // screens and this factory talk to the same handler.
        results = new DefaultServiceFactory(app, null, server.baseUrl(ResultsApi.PREFIX));
        CCServiceFactory copernico = new com.allefen.core_copernico.ioc.DefaultServiceFactory(app,
                server.baseUrl("copernico"), server.baseUrl("socket"), server.baseUrl("virtual"), false);
        AnalyticsServiceEmpty analytics = new AnalyticsServiceEmpty();
        // Both builders get the same analytics stub and the same results and copernico factories,
        // so calls from either module reach this one server.
        new ViewCommonsApp.Builder(app)
                .coreCopernicoFactory(copernico)
                .coreSportmaniacsFactory(results)
                .coreProxyFactory(new CPServiceFactory(server.baseUrl("proxy"), "timepulse"))
                .analyticsService(analytics)
                .baseProfileUrl(server.baseUrl("profiles"))
                .copernicoUrl(server.baseUrl("copernico"))
                .build();
        new ViewRankingsApp.Builder(app)
                .urlSportmaniacs(server.baseUrl(ResultsApi.PREFIX))
                .analyticsService(analytics)
                .coreSportmaniacsFactory(results)
                .coreCopernicoFactory(copernico)
                .build();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup runs the activity through create, start and resume with a first layout. Loading may
     * still be under way when it returns, so callers go on to poll with until.
     */
    protected MainActivity_ open(MainActivity_.IntentBuilder_ race) {
        return Robolectric.buildActivity(MainActivity_.class, race.get()).setup().get();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time. The looper's simulated clock is moved on
        // separately below, so delayed work still comes due.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            // Each pass moves the main looper's clock on 50 ms and runs whatever is due. It then
            // sleeps 5 ms of real time so background work, such as server answers, can post its
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the screen starts for a result, once it does. */
    public static Intent startedForResult(Activity screen) {
        // The one-slot array lets the lambda store the entry it took off the queue.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the entry it returns, so each poll consumes one
        // queued start.
        until(() -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        return next[0].intent;
    }

    /** The next activity started with this class (or action), once one is. */
    public static Intent started(String screen) {
        Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            // Drains the application's queue of started activities and drops any that don't match.
            // Once a match is found the wait ends, and any starts queued behind it stay for the
            // next call.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Explicit intents are matched by component class name, and implicit ones such as
                // ACTION_PICK by action.
                String name = next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
                if (screen.equals(name)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps an item of the bottom list the screen shows. */
    public static void pick(int position) {
        // Waits for the latest dialog to be showing, so the bottom list must be the most recently
        // created dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks the first ListView found in the dialog's window, passing no view and the position
        // as both position and id.
        find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
        // Returns only once the dialog has closed, so the caller's next step sees the effect of
        // the pick.
        until(() -> !dialog.isShowing());
    }

    /**
     * Depth-first pre-order search, root included. It returns the first view that is an instance
     * of type, or null when no view in the tree is one.
     */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a TextView under the view holds exactly this text. */
    public static boolean shows(View view, String text) {
        // contentEquals compares characters only, so styled text matches by content. The match
        // must be whole, not a substring, and the first match anywhere in the tree ends the
        // search.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
