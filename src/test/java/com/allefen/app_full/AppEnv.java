package com.allefen.app_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.stubs.server.CopernicoApi;
import com.allefen.stubs.server.CopernicoSocket;
import com.allefen.stubs.server.ResultsApi;
import com.allefen.stubs.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The stand-in server with the live-timing and results APIs, and the app (the manifest's App)
 * pointed at it through App.updateBaseUrl.
 */
public class AppEnv {

    public final CopernicoSocket socket;
    public final StandInServer server;
    public final CopernicoApi copernico;
    public final App app = (App) RuntimeEnvironment.getApplication();

    public AppEnv() throws Exception {
        socket = new CopernicoSocket(0).start();
        server = new StandInServer(0);
        copernico = new CopernicoApi(server, socket);
        // Both APIs are registered on the server before it starts.
        server.api("copernico", copernico).api(ResultsApi.PREFIX, new ResultsApi(server)).start();
        // A null privacy URL takes the app's default, as in updateBaseUrl.
        app.updateBaseUrl(server.baseUrl("copernico"), socket.url(), server.baseUrl(ResultsApi.PREFIX), null);
    }

    public void stop() {
        server.stop();
        socket.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void until(BooleanSupplier done) {
        // The deadline is wall-clock time, 10 000 ms, because the servers answer on their own
        // threads.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // Idling runs callbacks posted to the main thread; the sleep gives the server threads
            // time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next intent the source started (an activity, or the application), once there is one. */
    public static Intent started(Supplier<Intent> next) {
        // The array holder lets the lambda keep the intent it found.
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = next.get()) != null);
        return intent[0];
    }

    /** Creates and shows, as Android would, the activity the given one started next. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Robolectric only records started activities, so the activity is built by hand from the
        // recorded intent.
        Intent intent = started(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull(intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** What a service call answers: the entity, or the failure as an AssertionError. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<DefaultCallback<T>> request) {
        // answer[1] stays null until either callback runs; then it is true on success and false on
        // failure.
        Object[] answer = new Object[2];
        request.accept(new DefaultCallback<T>() {
            @Override
            public void onSuccess(T entity) {
                answer[0] = entity;
                answer[1] = true;
            }

            @Override
            public void onFailure(String error, int statusCode) {
                answer[0] = error + " " + statusCode;
                answer[1] = false;
            }
        });
        until(() -> answer[1] != null);
        // A failure carries the error text and status code, for example "not found 404".
        if (!(Boolean) answer[1]) throw new AssertionError("failed: " + answer[0]);
        return (T) answer[0];
    }
}
