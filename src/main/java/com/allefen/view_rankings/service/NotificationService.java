package com.allefen.view_rankings.service;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_commons.model.NotificationInfo;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.view.MainActivity;
import com.allefen.view_rankings.view.MainActivity_;

import java.lang.ref.WeakReference;

/**
 * Claims the pushes about the race the rankings screen shows: the push goes to the tray and,
 * tapped, opens that screen again with the push data, which it acts on (gallery, photo, athlete).
 * Pushes about any other race are left to the other modules.
 */
public class NotificationService {

    private static final String CHANNEL_ID = "view_rankings";

    /** The race screen last resumed and not yet destroyed. */
    private static WeakReference<Activity> shown = new WeakReference<>(null);
    /**
     * Compared by identity, so calling track() again with the same application adds no second
     * listener.
     */
    private static Application tracked;

    private final Context context;

    public NotificationService(Context context) {
        // Keeps only the application context, so a service built from an activity does not hold on
        // to that activity.
        this.context = context.getApplicationContext();
    }

    /** Follows the race screens of the application; once per application. */
    public static void track(Application application) {
        // Repeat calls with the same application are ignored. A different one resets shown and
        // registers again, while the old listener stays with the old application.
        if (tracked == application) return;
        tracked = application;
        shown = new WeakReference<>(null);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                // Only the MainActivity resumed last is the target.
                if (activity instanceof MainActivity) shown = new WeakReference<>(activity);
            }
            @Override public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the target; a paused or stopped
                // screen stays the target.
                if (shown.get() == activity) shown.clear();
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        });
    }

    /** True when the push names the race on screen and was posted to open it there. */
    public boolean manageNotification(NotificationInfo notification) {
        // Empty until track() has run and a MainActivity has resumed; until then every push is
        // refused.
        Activity screen = shown.get();
        NotificationData data = notification.getIntent() == null ? null
                : NotificationConverter.getNotificationData(notification.getIntent());
        // Returns false, leaving the push to other handlers, when it has no intent, no data or no
        // race, or names a race other than the screen's.
        if (screen == null || data == null || StringUtils.isEmpty(data.getRace())
                || !data.getRace().equals(raceOf(screen.getIntent()))) {
            return false;
        }
        // Copies the screen's own intent so its race extras stay and adds the push data. CLEAR_TOP
        // closes whatever sits above an existing MainActivity in its task.
        Intent intent = new Intent(screen.getIntent())
                .putExtra(MainActivity_.NOTIFICATION_DATA_EXTRA, data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT means a newer push overwrites the extras of a pending
        // one. ONE_SHOT allows one use, and IMMUTABLE gives the mutability flag Android 12 and
        // later require.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating it again on each push is harmless because
        // an existing channel keeps its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.vr_results), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The same tag and id on every push, so each one replaces the previous one from this
        // service in the tray.
        manager.notify(CHANNEL_ID, 0, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(notification.getNotification().getTitle())
                .setContentText(notification.getNotification().getBody())
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build());
        return true;
    }

    /** The race a screen's intent opens: the push's race when it carries one, else id_race. */
    private static String raceOf(Intent intent) {
        // A screen reopened from a push carries its data, and that race wins over ID_RACE_EXTRA; a
        // missing or empty one falls back to it.
        NotificationData data = (NotificationData) intent.getSerializableExtra(MainActivity_.NOTIFICATION_DATA_EXTRA);
        return data != null && !StringUtils.isEmpty(data.getRace()) ? data.getRace()
                : intent.getStringExtra(MainActivity_.ID_RACE_EXTRA);
    }
}
