/*
 * Drives the tracking service through its start intents under Robolectric and checks what it
 * broadcasts, notifies and stores. Each test creates the service, feeds it actions through send
 * and GPS fixes through moveTo, and reads results from the newest matching broadcast. The service,
 * the factory's tracking data store and the shadowed system services all share one test
 * application, so a status the service writes is read back through the factory and is still there
 * after the service is recreated. Every send and every fix idles the main looper, so work the
 * service posted has run before anything is asserted.
 */
package com.allefen.core_virtual.service.tracking;

import static com.allefen.core_virtual.model.CVTrackingStatus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.allefen.core_proxy.model.race.CVMap;
import com.allefen.core_virtual.R;
import com.allefen.core_virtual.ioc.CVServiceFactories;
import com.allefen.core_virtual.ioc.CVServiceFactory;
import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.service.tracking.gps.CVBroadcastHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CVTrackingSubServiceTest {

    /**
     * The one application the service, the factory and the shadowed system services all share.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CVServiceFactory factory;
    private ServiceController<CVTrackingSubService> service;

    @Before
    public void setUp() {
        // the notifications open the app's launcher
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // A launcher activity named Launcher, under the app's own package, is registered to answer
        // that intent in the shadow package manager.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        // Enables the GPS provider, the same provider moveTo stamps on every fix it simulates.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The factory is built on the same application, so its tracking data store shows the
        // status the service keeps.
        factory = CVServiceFactories.build(app, null, null);
        // Only create runs here; each command reaches the service later through send.
        service = Robolectric.buildService(CVTrackingSubService.class).create();
    }

    /**
     * Sets the action on the given intent itself, delivers it as start id 1 with no flags, then
     * runs every task queued on the main looper so the command's broadcasts and notifications are
     * visible.
     */
    private void send(String action, Intent extras) {
        service.withIntent(extras.setAction(action)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        send(action, new Intent());
    }

    /**
     * Each fix gets a wall time of the fixed base plus the given seconds (second 40 gives base +
     * 40000 ms), and the clock is first moved 10 s forward.
     */
    private void moveTo(double latitude, double longitude, long second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1_700_000_000_000L + second * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // past the updates' minimum interval
        // Read after idleFor so the fix carries the clock as advanced, not the time from before
        // the wait.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans from the newest broadcast back, so repeated status queries yield the latest answer;
     * returns null if the action was never sent, and callers here use the result directly.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    /**
     * Asks the service for its status, then reads the enum from the status broadcast that request
     * produced.
     */
    private CVTrackingStatus queryStatus() {
        send(CVTrackingSubService.STATUS_FOREGROUND_ACTION);
        return (CVTrackingStatus) lastBroadcast(CVBroadcastHelper.ACTION_STATUS).getSerializableExtra(CVBroadcastHelper.EXTRA_STATUS);
    }

    @Test
    public void routeRunEndsWithTheGpxAndTheResultNotification() {
        // Three checkpoints on one meridian, each 0.0009 degrees of latitude, roughly 100 m, from
        // the next.
        CVMap map = new CVMap(new ArrayList<>(Arrays.asList(
                new double[]{39.4699, -0.3763}, new double[]{39.4708, -0.3763}, new double[]{39.4717, -0.3763})));
        // With a map, reaching its last checkpoint is what ends this run; no END_ACTION is sent.
        send(CVTrackingSubService.START_FOREGROUND_ACTION, new Intent().putExtra(CVTrackingSubService.EXTRA_MAP, map));
        assertEquals(43545, shadowOf(service.get()).getLastForegroundNotificationId());
        moveTo(39.4690, -0.3763, 0); // a fix before the go is not tracked
        assertEquals(READY, queryStatus());

        send(CVTrackingSubService.GO_ACTION);
        // The first tracked fix sits on the first checkpoint at 10 s, the next on the second
        // checkpoint at 40 s.
        moveTo(39.4699, -0.3763, 10);
        moveTo(39.4708, -0.3763, 40);
        assertEquals(TRACKING, queryStatus());
        Intent status = lastBroadcast(CVBroadcastHelper.ACTION_STATUS);
        // The distance between the two tracked fixes, 0.0009 degrees of latitude, is about 100 m
        // and must be within 1 m; progress is two checkpoints reached out of three.
        assertEquals(100, status.getDoubleExtra(CVBroadcastHelper.EXTRA_DISTANCE, 0), 1);
        assertEquals(2 / 3.0, status.getDoubleExtra(CVBroadcastHelper.EXTRA_PROGRESS, 0), 0.001);
        assertEquals(39.4708, ((Location) status.getParcelableExtra(CVBroadcastHelper.EXTRA_LOCATION)).getLatitude(), 1e-9);

        moveTo(39.4717, -0.3763, 70); // the last checkpoint ends the run
        Intent finished = lastBroadcast(CVBroadcastHelper.ACTION_TRACK_FINISHED);
        assertEquals(END_OF_TRACKING_OK, finished.getSerializableExtra(CVBroadcastHelper.EXTRA_STATUS));
        String gpx = finished.getStringExtra(CVBroadcastHelper.EXTRA_GPX);
        // Split pieces minus one counts the track points: the fixes at 10, 40 and 70 s, but not
        // the one sent before GO.
        assertEquals(3, gpx.split("<trkpt ").length - 1);
        // The point for the fix at 40 s, with latitude and longitude printed to seven decimals and
        // an elevation of zero.
        assertTrue(gpx.contains("<trkpt lat=\"39.4708000\" lon=\"-0.3763000\"><ele>0.0</ele><time>2023-11-14T22:14:00Z</time>"));

        // The outcome notification, looked up under the success id; its text and its content
        // intent carry the result.
        Notification result = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(CVTrackingSubService.NOTIFICATION_TRACKING_SUCCESS_ID);
        assertEquals(app.getString(R.string.vv_end_tracking_msg_ok), shadowOf(result).getContentText().toString());
        Intent opens = shadowOf(result.contentIntent).getSavedIntent();
        assertTrue(opens.getBooleanExtra(CVTrackingSubService.EXTRA_MODULE_VIRTUAL, false));
        assertTrue(opens.getBooleanExtra(CVTrackingSubService.EXTRA_TRACKING_SUCCESS, false));
        // When the run ends, the service stops itself and leaves the final status in the store.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(END_OF_TRACKING_OK, factory.provideTrackingDataStore().getCurrentStatus());
    }

    @Test
    public void distanceRunEndedEarlyIsKoAndStatusWithoutWorkerComesFromTheStore() {
        // A distance run with no map, so here the run ends only when END_ACTION is sent.
        send(CVTrackingSubService.START_FOREGROUND_ACTION, new Intent().putExtra(CVTrackingSubService.EXTRA_DISTANCE, 1000L));
        send(CVTrackingSubService.GO_ACTION);
        moveTo(39.4699, -0.3763, 0);
        moveTo(39.4708, -0.3763, 30);
        send(CVTrackingSubService.END_ACTION);
        // With only about 100 m of fixes against the 1000 requested, ending now is reported as KO,
        // and the KO text is posted under the same notification id as success.
        assertEquals(END_OF_TRACKING_KO, lastBroadcast(CVBroadcastHelper.ACTION_TRACK_FINISHED).getSerializableExtra(CVBroadcastHelper.EXTRA_STATUS));
        Notification result = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(CVTrackingSubService.NOTIFICATION_TRACKING_SUCCESS_ID);
        assertEquals(app.getString(R.string.vv_end_tracking_msg_ko), shadowOf(result).getContentText().toString());

        // a service recreated without a worker: final states are kept, others were left by a dead worker
        service = Robolectric.buildService(CVTrackingSubService.class).create();
        assertEquals(END_OF_TRACKING_KO, queryStatus());
        factory.provideTrackingDataStore().setCurrentStatus(END_OF_TRACKING_OK_WARNING);
        assertEquals(END_OF_TRACKING_OK_WARNING, queryStatus());
        factory.provideTrackingDataStore().setCurrentStatus(TRACKING);
        // A stored TRACKING is reported as IDLE when no worker runs, and that status broadcast
        // carries a distance of -1 and no location.
        assertEquals(IDLE, queryStatus());
        assertEquals(-1, lastBroadcast(CVBroadcastHelper.ACTION_STATUS).getDoubleExtra(CVBroadcastHelper.EXTRA_DISTANCE, 0), 0);
        assertNull(lastBroadcast(CVBroadcastHelper.ACTION_STATUS).getParcelableExtra(CVBroadcastHelper.EXTRA_LOCATION));

        // stopping with the clear flag resets the stored status
        send(CVTrackingSubService.STOP_FOREGROUND_ACTION, new Intent().putExtra(CVTrackingSubService.EXTRA_CLEAR_STATUS, true));
        assertEquals(IDLE, factory.provideTrackingDataStore().getCurrentStatus());
    }
}
