package com.allefen.view_rankings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory;
import com.allefen.stubs.server.ResultsApi;
import com.allefen.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The results module built as the app builds it, on the core factories pointed at the stand-in
 * server.
 */
public abstract class RankingsEnv {

    protected StandInServer server;
    protected Application app;
    protected CSServiceFactory results;

    @Before
    public void startModule() throws Exception {
        server = new StandInServer(0);
        server.api(ResultsApi.PREFIX, new ResultsApi(server));
        server.start();
        app = RuntimeEnvironment.getApplication();
        results = new DefaultServiceFactory(app, null, server.baseUrl(ResultsApi.PREFIX));
        CCServiceFactory copernico = new com.allefen.core_copernico.ioc.DefaultServiceFactory(app,
                server.baseUrl("copernico"), server.baseUrl("socket"), server.baseUrl("virtual"), false);
        new ViewRankingsApp.Builder(app)
                .urlSportmaniacs(server.baseUrl(ResultsApi.PREFIX))
                .coreSportmaniacsFactory(results)
                .coreCopernicoFactory(copernico)
                .build();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a TextView under the view holds exactly this text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
