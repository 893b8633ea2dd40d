/*
 * Runs a GPS tracking worker inside an Android service and handles commands that arrive as intent
 * actions. onStartCommand dispatches each action: START builds a map-based or distance-based
 * worker and runs it under an ongoing foreground notification; the query actions read the tracking
 * data store or the live worker and broadcast the results through CVBroadcastHelper; STOP, END and
 * GO control the worker. Two listeners on the worker drive the rest. One refreshes the
 * notification at a throttled rate while tracking. The other, when tracking ends, turns the stored
 * track into GPX, broadcasts it, posts a result notification and stops the service. The
 * trackingThread field is the shared state: null means no worker exists.
 */
package com.allefen.core_virtual.service.tracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.allefen.core_commons.base.utils.DateTimeUtils;
import com.allefen.core_proxy.model.race.CVMap;
import com.allefen.core_virtual.R;
import com.allefen.core_virtual.datastore.tracking.TrackingDataStore;
import com.allefen.core_virtual.datastore.tracking.TrackingDiskCachedDataStore;
import com.allefen.core_virtual.ioc.CVServiceFactory;
import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.model.tracking.CVTrackList;
import com.allefen.core_virtual.service.feedback.CVFeedbackService;
import com.allefen.core_virtual.service.feedback.CVFeedbackServiceExt;
import com.allefen.core_virtual.service.tracking.gps.CVBroadcastHelper;
import com.allefen.core_virtual.service.tracking.gps.CVTrackingDistanceWorker;
import com.allefen.core_virtual.service.tracking.gps.CVTrackingMapWorker;
import com.allefen.core_virtual.util.DistanceUtils;
import com.allefen.core_virtual.util.GpxUtils;
import com.allefen.core_virtual.util.PermaLog;

import static com.allefen.core_virtual.model.CVTrackingStatus.*;

public class CVTrackingSubService extends Service {

    /**
     * Action strings are matched exactly by the switch in onStartCommand; an unknown action falls
     * through to default and does nothing.
     */
    public static final String START_FOREGROUND_ACTION = "CVTrackingSubService:START_FOREGROUND_ACTION";
    public static final String STATUS_FOREGROUND_ACTION = "CVTrackingSubService:STATUS_FOREGROUND_ACTION";
    public static final String STOP_FOREGROUND_ACTION = "CVTrackingSubService:STOP_FOREGROUND_ACTION";
    public static final String TRACK_ITEMS_ACTION = "CVTrackingSubService:TRACK_ITEMS_ACTION";
    public static final String TRACK_INFO_ACTION = "CVTrackingSubService:TRACK_INFO_ACTION";
    public static final String END_ACTION = "CVTrackingSubService:END_ACTION";
    public static final String GO_ACTION = "CVTrackingSubService:GO_ACTION";
    public static final String SOUND_ACTION = "CVTrackingSubService:SOUND_ACTION";

    /**
     * The same string serves as the channel id, the channel's visible name and its description.
     */
    public static final String CHANNEL_ID = "CVTrackingService";
    /**
     * This id differs from FOREGROUND_ID, so the stopForeground(true) call that follows a result
     * notification removes only the ongoing notification and leaves the result on screen.
     */
    public static final int NOTIFICATION_TRACKING_SUCCESS_ID = 5;
    /**
     * EXTRA_DISTANCE is read as a long defaulting to -1, and EXTRA_MAP as a serializable CVMap
     * whose presence selects the worker type.
     */
    public static final String EXTRA_DISTANCE = "tracking:distance";
    public static final String EXTRA_MAP = "tracking:map";
    public static final String EXTRA_MODULE_VIRTUAL = "tracking:MODULE_VIRTUAL";
    public static final String EXTRA_TRACKING_SUCCESS = "tracking:TRACKING_SUCCESS";
    /**
     * EXTRA_CLEAR_STATUS defaults to false when absent, while EXTRA_SOUND_ENABLED defaults to
     * true.
     */
    public static final String EXTRA_CLEAR_STATUS = "tracking:CLEAR_STATUS";
    public static final String EXTRA_SOUND_ENABLED = "tracking:SOUND_ENABLED";

    /**
     * Every startForeground call and updateNotification share this id, so status updates replace
     * the ongoing notification instead of adding new ones.
     */
    private static final int FOREGROUND_ID = 43545;
    private static final long NOTIFICATION_UPDATE_INTERVAL = 5000;
    /**
     * Set to the current time in startThread, so the first status text appears no sooner than five
     * seconds after tracking starts.
     */
    private long lastNotificationUpdate = 0;
    private CVBroadcastHelper<Location> broadcastHelper;

    private TrackingDataStore trackingDataStore;
    private CVFeedbackService feedbackService;

    /**
     * Stays null until a START creates a worker, and is cleared again only inside stopThread's
     * completion callback.
     */
    private CVTrackingWorker<Location> trackingThread;

    /**
     * Binding is not supported; clients talk to the service only by starting it with an action
     * intent.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once here, before any onStartCommand, and used by every action that reports data
        // back.
        broadcastHelper = new CVBroadcastHelper<>(this);
        PermaLog.d(this,"CVTRackingSubService onCreate");
    }

    @Override
    public void onDestroy() {
        PermaLog.d(this,"CVTRackingSubService onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        PermaLog.d(this,"CVTRackingSubService onStartCommand");
        // With START_STICKY the system may restart the service with a null intent; in that case
        // nothing is dispatched and the service just stays alive.
        if (intent != null && intent.getAction() != null) {
            PermaLog.d(this,"CVTrackingSubService.onStartCommand action: " + intent.getAction() + "\n" + intent.toString());
            switch (intent.getAction()) {
                case START_FOREGROUND_ACTION:
                    startThread(intent);
                    break;
                case TRACK_ITEMS_ACTION:
                    // The query actions are wrapped so that foreground state is dropped afterwards
                    // only if ensureForeground added it; a running worker's ongoing notification
                    // is left untouched.
                    boolean ensureForegroundItems = ensureForeground();
                    CVTrackList trackItemsList = getTrackingDataStore().getAll();
                    broadcastHelper.sendTrackItems(trackItemsList);
                    endEnsureForeground(ensureForegroundItems);
                    break;
                case TRACK_INFO_ACTION:
                    boolean ensureForegroundInfo = ensureForeground();
                    CVTrackList infoList = getTrackingDataStore().getInfo();
                    broadcastHelper.sendTrackInfo(infoList);
                    endEnsureForeground(ensureForegroundInfo);
                    break;
                case STATUS_FOREGROUND_ACTION:
                    boolean ensureForegroundStatus = ensureForeground();
                    sendStatus();
                    endEnsureForeground(ensureForegroundStatus);
                    break;
                case STOP_FOREGROUND_ACTION:
                    stopThread(intent.getBooleanExtra(EXTRA_CLEAR_STATUS, false));
                    break;
                case END_ACTION:
                    if (this.trackingThread != null) {
                        // END asks the worker to finish as END_OF_TRACKING_OK; with no worker the
                        // action is silently ignored.
                        this.trackingThread.stop(END_OF_TRACKING_OK);
                    }
                    break;
                case GO_ACTION:
                    if (this.trackingThread != null) {
                        this.trackingThread.go();
                    }
                    break;
                case SOUND_ACTION:
                    boolean soundEnabled = intent.getBooleanExtra(EXTRA_SOUND_ENABLED, true);
                    getFeedbackService().setSound(soundEnabled);
                    break;
                default:
                    break;
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    // On Q and later, temporarily promotes the service to the foreground if it is not there yet
    private boolean ensureForeground() {
        // Below Q, or when the service is already in the foreground, nothing changes and false is
        // returned, which makes endEnsureForeground a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getForegroundServiceType() == ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE) {
            startForeground(FOREGROUND_ID, buildForegroundNotification());
            return true;
        }
        return false;
    }

    private void endEnsureForeground(boolean ensureForegroundDone) {
        if (ensureForegroundDone) {
            // The true argument removes the temporary notification along with the foreground
            // state.
            stopForeground(true);
        }
    }

    private void startThread(Intent intent) {
        // A repeated START while a worker runs is ignored, extras included; a worker that has
        // stopped running is replaced by a new one.
        if (trackingThread == null || !trackingThread.isRunning()) {
            // A missing distance arrives as -1 and is handed unchanged to the distance worker.
            long distance = intent.getLongExtra(EXTRA_DISTANCE, -1);
            CVMap map = (CVMap) intent.getSerializableExtra(EXTRA_MAP);

            startForeground(FOREGROUND_ID, buildForegroundNotification());
            lastNotificationUpdate = System.currentTimeMillis();

            // The map wins: if both extras are present, the distance is ignored.
            if(map != null) {
                trackingThread = new CVTrackingMapWorker(getApplicationContext(), getFeedbackService(), getTrackingDataStore(), map);
            }
            else {
                trackingThread = new CVTrackingDistanceWorker(getApplicationContext(), getFeedbackService(), getTrackingDataStore(), distance);
            }
            // Listeners are attached before start(), so the worker has them from its first run.
            setTrackingThreadListeners();
            trackingThread.start();
        }
    }

    private void setTrackingThreadListeners() {
        trackingThread.setOnEndTrackingListener(status -> {
            PermaLog.d(this, "END OF TRACKING");
            PermaLog.d(this, "END STATUS: " + (trackingThread == null ? "NULL" : trackingThread.getStatus()));

            // If stopThread's callback has already nulled the field, this end handling is skipped
            // and that callback stops the service instead.
            if (trackingThread != null) {
                sendToServerAndStop(status);
            }
        });

        trackingThread.setOnStatusSenderListener(() -> {
            if (trackingThread != null && trackingThread.getStatus() == TRACKING) {
                // Throttle example: with the last update at t=0, a call at 4000 ms is skipped,
                // while a call at 5001 ms refreshes the text and moves the mark to 5001.
                if (System.currentTimeMillis() - lastNotificationUpdate > NOTIFICATION_UPDATE_INTERVAL) {
                    lastNotificationUpdate = System.currentTimeMillis();
                    updateNotification();
                }
            }
        });
    }

    /**
     * When true, the persisted status is reset to IDLE; when false, the stored status is kept, so
     * a later sendStatus can still report it.
     */
    private void stopThread(boolean isEndTracking) {
        PermaLog.d(this, "Stopping thread, clear? " + isEndTracking);
        if (trackingThread != null && trackingThread.isRunning()) {
            // Stopping is asynchronous: the field is cleared, the status reset and the service
            // stopped only once the worker calls back.
            trackingThread.stop(() -> {
                trackingThread = null;

                if (isEndTracking) {
                    getTrackingDataStore().setCurrentStatus(IDLE);
                }
                stopForeground(true);
                stopSelf();
            });
        } else {
            // With no running worker, the same cleanup happens at once.
            if (isEndTracking) {
                getTrackingDataStore().setCurrentStatus(IDLE);
            }
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Live worker values take precedence over the store. The numeric fields stay at -1 when there
     * is no worker, meaning no data.
     */
    private void sendStatus() {
        CVTrackingStatus status = getTrackingDataStore().getCurrentStatus();
        Location lastLocation = null;
        double traveledDistance = -1;
        long startTime = -1;
        double pace = -1;
        double distanceProgress = -1;
        if (trackingThread != null) {
            status = trackingThread.getStatus();
            lastLocation = trackingThread.getLastLocation();
            traveledDistance = trackingThread.getDistanceTraveled();
            startTime = trackingThread.getStartTime();
            // Pace is taken in its per-100-metre form from get100m.
            pace = trackingThread.getPace().get100m();
            distanceProgress = trackingThread.getDistanceProgress();
        } else if (status != IDLE && status != END_OF_TRACKING_OK && status != END_OF_TRACKING_OK_WARNING
                && status != END_OF_TRACKING_KO && status != END_OF_TRACKING_CANCELED && status != END_OF_TRACKING_INVALID) {
            status = IDLE;
        }

        // Either the store or the worker may give a null status; it is reported as IDLE.
        if (status == null) {
            status = IDLE;
        }
        broadcastHelper.sendStatus(status, lastLocation, startTime, traveledDistance, pace, distanceProgress);


    }

    private void sendToServerAndStop(CVTrackingStatus endState) {
        // Uses the field directly rather than the getter; startThread already filled it through
        // getTrackingDataStore before building the worker.
        CVTrackList trackList = trackingDataStore.getAll();

        // GPX is built and broadcast only for a non-empty track that did not end INVALID. Example:
        // a CANCELED end with ten items is broadcast but gets no result notification.
        if (trackList != null && trackList.getItems() != null && trackList.getItems().size() > 0 && endState != END_OF_TRACKING_INVALID) {
            String gpxString = GpxUtils.fromTrackList(trackList, this);
            broadcastHelper.sendTrackFinished(gpxString, endState);

            if (endState == END_OF_TRACKING_OK || endState == END_OF_TRACKING_OK_WARNING) {
                showNotification(true);
            } else if (endState == END_OF_TRACKING_KO) {
                showNotification(false);
            }
        }
        // Whatever the outcome, foreground state and the service itself are ended here.
        stopForeground(true);
        stopSelf();
    }

    private void showNotification(boolean ok) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_TRACKING_SUCCESS_ID, buildResultNotification(ok));
        }
    }

    /**
     * The factory is asked again on every call, so its latest store replaces the field. If no
     * factory instance exists, the previous field value is reused; if the factory returns null, a
     * new disk-cached store is made.
     */
    private TrackingDataStore getTrackingDataStore() {
        if (CVServiceFactory.getLastInstance() != null) {
            trackingDataStore = CVServiceFactory.getLastInstance().provideTrackingDataStore();
        }

        if (trackingDataStore == null) {
            trackingDataStore = new TrackingDiskCachedDataStore(this);
        }

        return trackingDataStore;
    }

    /**
     * Same lookup as getTrackingDataStore: it prefers the factory's service and falls back to a
     * CVFeedbackServiceExt built with a null first argument.
     */
    private CVFeedbackService getFeedbackService() {
        if (CVServiceFactory.getLastInstance() != null) {
            feedbackService = CVServiceFactory.getLastInstance().provideFeedbackService();
        }

        if (feedbackService == null) {
            feedbackService = new CVFeedbackServiceExt(null, this);
        }

        return feedbackService;
    }

    private PendingIntent buildPendingIntent(Boolean success) {
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (notificationIntent != null) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            notificationIntent.putExtra(EXTRA_MODULE_VIRTUAL, true);
            // Ongoing notifications pass null, leaving the success extra absent, so the launched
            // activity can tell a result tap from a tracking tap.
            if(success != null) {
                notificationIntent.putExtra(EXTRA_TRACKING_SUCCESS, success.booleanValue());
            }
        }

        // Request code 0 and FLAG_UPDATE_CURRENT make every notification share one PendingIntent,
        // so the extras from the latest build replace earlier ones.
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void buildNotificationChannel() {
        // Channels exist only from O on; the builders below call this before each notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The HIGH importance given here is overwritten by LOW before registration, so the
            // channel is created at LOW importance with sound turned off.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationChannel.setDescription(CHANNEL_ID);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.setVibrationPattern(new long[]{0, 500, 250, 500});
                notificationChannel.enableVibration(true);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setSound(null, null);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private Notification buildForegroundNotification() {
        buildNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setOngoing(true)
                .setContentTitle(getString(R.string.vv_tracking))
                .setContentText(getString(R.string.vv_tracking_msg))
                .setSmallIcon(R.drawable.ic_directions_run_black_24dp).setTicker(getString(R.string.vv_tracking))
                .setContentIntent(buildPendingIntent(null));

        return builder.build();
    }

    /**
     * Same as the plain foreground notification, except the text is formatted from the status
     * string resource with the distance and elapsed time.
     */
    private Notification buildForegroundNotificationWithStatus(String distance, String time) {
        buildNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setOngoing(true)
                .setContentTitle(getString(R.string.vv_tracking))
                .setContentText(getString(R.string.vv_tracking_status, distance, time))
                .setSmallIcon(R.drawable.ic_directions_run_black_24dp).setTicker(getString(R.string.vv_tracking))
                .setContentIntent(buildPendingIntent(null));

        return builder.build();
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Elapsed time is now minus the worker's start time; for example, a start 60000 ms ago
            // passes 60000 to millisToHuman.
            notificationManager.notify(FOREGROUND_ID, buildForegroundNotificationWithStatus(
                    DistanceUtils.metersToHuman(trackingThread.getDistanceTraveled()),
                    DateTimeUtils.millisToHuman(System.currentTimeMillis() - trackingThread.getStartTime())
            ));
        }
    }

    /**
     * The result notification is dismissable and cancels itself on tap, shows a warning icon on
     * failure, and its tap intent carries the success flag.
     */
    private Notification buildResultNotification(boolean success) {
        buildNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setOngoing(false).setAutoCancel(true)
                .setContentTitle(getString(R.string.vv_tracking_done))
                .setContentText(getString(success ? R.string.vv_end_tracking_msg_ok : R.string.vv_end_tracking_msg_ko))
                .setSmallIcon(success ? R.drawable.ic_directions_run_black_24dp : R.drawable.ic_warning_black_24dp)
                .setTicker(getString(R.string.vv_tracking_done))
                .setContentIntent(buildPendingIntent(success));

        return builder.build();
    }

}
