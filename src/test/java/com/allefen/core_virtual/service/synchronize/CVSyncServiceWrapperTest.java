/*
 * Archives two tracking payloads in the tracking data store, syncs them through the sync service
 * against a StandInServer virtual API, and checks what stays behind. The analytics callback given
 * to the factory collects sync errors in syncErrors. The track for the known race is uploaded and
 * removed from the archive. The one for the unknown race stays archived, is reported once, and
 * leaves a retry job scheduled.
 */
package com.allefen.core_virtual.service.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_virtual.datastore.tracking.TrackingDataStore;
import com.allefen.core_virtual.ioc.CVServiceFactories;
import com.allefen.core_virtual.ioc.CVServiceFactory;
import com.allefen.core_virtual.model.tracking.CVTrackingPayload;
import com.allefen.stubs.server.StandInServer;
import com.allefen.stubs.server.VirtualApi;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CVSyncServiceWrapperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> syncErrors = new ArrayList<>();
    private StandInServer server;
    private VirtualApi virtualApi;
    private CVServiceFactory factory;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        virtualApi = new VirtualApi(server);
        server.api("virtual", virtualApi).start();
        // Each sync error is recorded as appId/raceId/eventId, for example app/unknown-race/5k.
        factory = CVServiceFactories.build(app, server, (appId, raceId, eventId) -> syncErrors.add(appId + "/" + raceId + "/" + eventId));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long archive(String raceId) {
        // Gson's parser accepts the unquoted names and single-quoted strings used here.
        CVTrackingPayload payload = new Gson().fromJson("{appId: 'app', raceId: '" + raceId + "', eventId: '5k', status: 'END_OF_TRACKING_OK', distance: 5003.5, time: 1500000}", CVTrackingPayload.class);
        long[] id = new long[1];
        factory.provideTrackingDataStore().archive(payload, "<gpx>" + raceId + "</gpx>", new EmptyDefaultCallback<Long>() {
            @Override
            public void onSuccess(Long entity) {
                id[0] = entity;
            }
        });
        // The id is read right after archive returns, so this relies on the store calling back
        // before returning; otherwise 0 comes back.
        return id[0];
    }

    private ArrayList<Long> archived() {
        List<ArrayList<Long>> ids = new ArrayList<>();
        factory.provideTrackingDataStore().archivedList(new EmptyDefaultCallback<ArrayList<Long>>() {
            @Override
            public void onSuccess(ArrayList<Long> entity) {
                ids.add(entity);
            }
        });
        // Same rule as in archive: ids.get(0) throws if the list callback has not run by now.
        return ids.get(0);
    }

    @Test
    public void uploadedTrackIsRemovedAndFailedOneKeptWithTheRetryJob() {
        long uploaded = archive("virtual-5k-2026");
        long failing = archive("unknown-race");
        boolean[] done = new boolean[1];
        // Both archived tracks are attempted even though only the first id is passed, as the error
        // recorded for the second shows.
        factory.provideSyncService().syncPendingTracks(uploaded, () -> done[0] = true);
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!done[0] && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done[0]);

        // the server gave the athlete an id and kept payload and track
        assertEquals("<gpx>virtual-5k-2026</gpx>", virtualApi.tracks.get("virtual-5k-2026/va1"));
        assertEquals(5003.5, virtualApi.payloads.get("virtual-5k-2026/va1").get("distance").getAsDouble(), 0);
        // the current track took the athlete id
        TrackingDataStore store = factory.provideTrackingDataStore();
        // The store's info is turned into a JSON tree to read its athleteId, which the upload set
        // to va1.
        assertEquals("va1", new Gson().toJsonTree(store.getInfo()).getAsJsonObject().get("athleteId").getAsString());

        // Only the failed track remains archived, under the id archive returned for it.
        assertEquals(1, archived().size());
        assertEquals(failing, (long) archived().get(0));
        assertEquals(1, syncErrors.size());
        assertEquals("app/unknown-race/5k", syncErrors.get(0));

        // Job 0 is the retry: it runs CVSyncSubService and waits for an unmetered network.
        JobInfo retry = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(CVSyncSubService.class.getName(), retry.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, retry.getNetworkType());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(153));
        assertNull(shadowOf(notifications).getNotification(169));
    }
}
