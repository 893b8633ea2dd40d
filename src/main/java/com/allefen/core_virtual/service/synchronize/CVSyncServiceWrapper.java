/*
 * Uploads tracks archived on the device, runs the upload of a single live payload, and posts
 * athlete locations. syncPendingTracks shows an uploading notice and walks the archived ids one at
 * a time, each upload's callback starting the next. Each archive that uploads is removed, and the
 * archive is checked again at the end: anything left raises an error notice and schedules a retry
 * job. The live upload is held in syncPayloadWorker, which syncCurrentPayload replaces after
 * stopping the old one.
 */
package com.allefen.core_virtual.service.synchronize;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_copernico.model.Location;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.virtualraces.VirtualRacesService;
import com.allefen.core_virtual.R;
import com.allefen.core_virtual.datastore.tracking.TrackingDataStore;
import com.allefen.core_virtual.model.tracking.CVTrackList;
import com.allefen.core_virtual.model.tracking.CVTrackingPayload;
import com.allefen.core_virtual.service.analytics.CVAnalyticsService;
import com.allefen.core_virtual.service.tracking.CVTrackingServiceImpl;
import com.allefen.core_virtual.service.tracking.CVTrackingSubService;

import java.util.ArrayList;

public class CVSyncServiceWrapper implements CVSyncService {

    private final Context context;
    private final CVAnalyticsService analyticsService;
    private final TrackingDataStore trackingDataStore;
    private final VirtualRacesService virtualRacesService;
    private final AthleteService athleteService;

    /**
     * Worker for the live payload; null when none has been started or after
     * abortSyncCurrentPayload.
     */
    private CVSyncPayloadWorker syncPayloadWorker;

    /**
     * Distinct ids let the uploading and error notices be shown and cancelled independently of
     * each other.
     */
    private final static int NOTIFICATION_ERROR_UPLOADING = 153;
    private final static int NOTIFICATION_UPLOADING = 169;

    public CVSyncServiceWrapper(
            Context context,
            TrackingDataStore trackingDataStore,
            VirtualRacesService virtualRacesService,
            AthleteService athleteService,
            CVAnalyticsService analyticsService) {
        this.context = context;
        this.trackingDataStore = trackingDataStore;
        this.virtualRacesService = virtualRacesService;
        this.athleteService = athleteService;
        this.analyticsService = analyticsService;
    }

    /**
     * Schedules job id 0 for CVSyncSubService with both minimum latency and override deadline at
     * 60 * 1000 = 60000 ms, so it runs about a minute later and only on an unmetered network.
     * Scheduling again with the same id replaces the pending job rather than adding a second one.
     */
    static void scheduleJob(Context context) {
        ComponentName serviceComponent = new ComponentName(context, CVSyncSubService.class);
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        builder.setMinimumLatency(60 * 1000);
        builder.setOverrideDeadline(60 * 1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If no scheduler service is available the retry is silently skipped.
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    @Override
    public void hasPendingTracksToSync(DefaultCallback<Boolean> callback) {
        // A failed read and a null or empty list both report false, so callback.onFailure is never
        // called here.
        trackingDataStore.archivedList(new UnifiedDefaultCallback<ArrayList<Long>>() {
            @Override
            public void onResult(boolean ok, ArrayList<Long> entity, String errorMessage, int errorCode) {
                if (ok && entity != null && entity.size() > 0) {
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }
        });
    }

    @Override
    public void syncPendingTracks(Long currentId, Runnable cb) {
        // Clears any earlier error notice first, so only the outcome of this run is shown.
        hideErrorNotification();
        showUploadingNotification();

        checkArchivedAndUpload(
                currentId,
                () -> {


                    // After the chain ends, anything still archived failed to load or upload, so
                    // the error notice is shown and a retry job is scheduled; otherwise the error
                    // notice is cleared. In both cases the uploading notice is hidden.
                    hasPendingTracksToSync(new UnifiedDefaultCallback<Boolean>() {
                        @Override
                        public void onResult(boolean ok, Boolean entity, String errorMessage, int errorCode) {
                            hideUploadingNotification();
                            if (ok && Boolean.TRUE.equals(entity)) {
                                showErrorNotification();
                                scheduleJob(context);
                            } else {
                                hideErrorNotification();
                            }
                        }
                    });

                    // cb runs right after the re-check is started, so it does not wait for that
                    // check's result unless archivedList answers synchronously.
                    if (cb != null) {
                        cb.run();
                    }

                }
        );


    }

    @Override
    public void syncCurrentPayload(CVTrackingPayload currentPayload, DefaultCallback<CVTrackingPayload> callback) {
        // Stops and drops any previous worker before creating a new one, so at most one live
        // upload is held here.
        abortSyncCurrentPayload();
        syncPayloadWorker = new CVSyncPayloadWorker(currentPayload, virtualRacesService);
        syncPayloadWorker.start(callback);
    }

    @Override
    public void abortSyncCurrentPayload() {
        if (syncPayloadWorker != null) {
            syncPayloadWorker.stop();
        }
        syncPayloadWorker = null;
    }

    @Override
    public void sendLocation(String athleteId, String raceSlug, Location location) {
        // The result is discarded through an empty callback, so a failed post is neither retried
        // nor reported.
        athleteService.postLocation(athleteId, raceSlug, location, new EmptyDefaultCallback<>());
    }

    /**
     * If the archive list cannot be read, nothing is uploaded and onDone runs directly.
     */
    private void checkArchivedAndUpload(Long currentId, Runnable onDone) {
        trackingDataStore.archivedList(new UnifiedDefaultCallback<ArrayList<Long>>() {
            @Override
            public void onResult(boolean ok, ArrayList<Long> ids, String errorMessage, int errorCode) {
                if (ok) {
                    uploadRaces(ids, currentId, 0, onDone);
                } else {
                    if (onDone != null) {
                        onDone.run();
                    }
                }
            }
        });
    }

    /**
     * Uploads archived tracks one by one by recursing on index, and the next step starts only from
     * the previous step's callback. Example: ids [5, 7] with currentId 7 uploads 5 with current
     * false, then 7 with current true; index 2 is then past the end and onDone runs. A null list
     * goes straight to onDone.
     */
    private void uploadRaces(ArrayList<Long> ids, Long currentId, int index, Runnable onDone) {
        if (ids != null && ids.size() > index) {
            trackingDataStore.getArchived(ids.get(index), new UnifiedDefaultCallback<Pair<CVTrackingPayload, String>>() {
                @Override
                public void onResult(boolean ok, Pair<CVTrackingPayload, String> entity, String errorMessage, int errorCode) {
                    if (ok) {
                        uploadRace(
                                ids.get(index),
                                entity.first,
                                entity.second,
                                ids.get(index).equals(currentId),
                                () -> uploadRaces(ids, currentId, index + 1, onDone)
                        );
                    } else {
                        // A track that fails to load is logged and skipped; it stays archived, so
                        // the final pending check still finds it.
                        Log.e(CVTrackingServiceImpl.class.toString(), "Error loading archived track id " + ids.get(index));
                        uploadRaces(ids, currentId, index + 1, onDone);
                    }
                }
            });
        } else {
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    /**
     * Each archived payload gets its own worker, so the field used for the live upload is left
     * untouched.
     */
    private void uploadRace(long archive_id, CVTrackingPayload payload, String gpx, boolean current, Runnable done) {
        CVSyncPayloadWorker worker = new CVSyncPayloadWorker(payload, virtualRacesService);
        // For the track matching currentId, each response is written back to its archive entry and
        // made the current payload, and its athlete id is copied into the stored track info. The
        // live state therefore follows what the server returned.
        worker.setListeners((response) -> {
            if (current) {
                trackingDataStore.updateArchived(archive_id, response, new EmptyDefaultCallback<>());
                trackingDataStore.setCurrentPayload(response);

                CVTrackList info = trackingDataStore.getInfo();
                info.setAthleteId(response.getAthleteId());
                trackingDataStore.setInfo(info);
            }
        });

        worker.start(
                gpx,
                new DefaultCallback<CVTrackingPayload>() {
                    @Override
                    public void onSuccess(CVTrackingPayload response) {
                        // Only a successful upload removes the archive entry; on failure the entry
                        // stays for the retry job. done runs on both paths so the chain always
                        // moves on.
                        trackingDataStore.removeArchived(archive_id, new EmptyDefaultCallback<>());
                        if (done != null) {
                            done.run();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode) {
                        // Failures are reported to analytics with the payload's app, race and
                        // event ids.
                        analyticsService.errorSynchronization(payload.getAppId(), payload.getRaceId(), payload.getEventId());
                        if (done != null) {
                            done.run();
                        }
                    }
                }
        );
    }

    private void showErrorNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(
                    NOTIFICATION_ERROR_UPLOADING,
                    buildErrorNotification()
            );
        }
    }

    private Notification buildErrorNotification() {

        // Both notices post on the "CVTrackingService" channel id.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "CVTrackingService");

        // The error notice is not ongoing and is auto-cancelled, so the user can dismiss it, and
        // tapping it clears it and opens the app through buildErrorIntent.
        mBuilder.setOngoing(false)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.vv_tracking_done))
                .setContentText(context.getString(R.string.vv_nosync_tracking_msg))
                .setSmallIcon(R.drawable.ic_warning_black_24dp)
                .setTicker(context.getString(R.string.vv_tracking_done))
                .setContentIntent(buildErrorIntent());

        return mBuilder.build();
    }

    private PendingIntent buildErrorIntent() {
        // Uses this app's own launch intent; the flags bring an existing activity forward instead
        // of stacking a new copy, and EXTRA_MODULE_VIRTUAL is set to true.
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (start != null) {
            start.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            );
            start.putExtra(CVTrackingSubService.EXTRA_MODULE_VIRTUAL, true);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent;
        // FLAG_IMMUTABLE gives the mutability flag that newer Android versions require.
        return PendingIntent.getActivity(
                context, 0, start,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void hideErrorNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ERROR_UPLOADING);
        }
    }

    private void hideUploadingNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_UPLOADING);
        }
    }

    private Notification buildUploadingNotification() {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "CVTrackingService");

        // The uploading notice is ongoing while uploads run, has no content intent, and is removed
        // by hideUploadingNotification once the pending check returns.
        mBuilder.setOngoing(true)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.vv_tracking))
                .setContentText(context.getString(R.string.vv_nosync_tracking_msg))
                .setSmallIcon(R.drawable.ic_warning_black_24dp)
                .setTicker(context.getString(R.string.vv_tracking));

        return mBuilder.build();
    }

    private void showUploadingNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(
                    NOTIFICATION_UPLOADING,
                    buildUploadingNotification()
            );
        }
    }
}
