/*
 * Receives push messages and decides who handles each one. A message with a data payload is
 * converted to a NotificationInfo, and its intent is pointed at SplashActivity with the from-push
 * extra. The live, rankings and selector modules are then asked in that order to handle it, and
 * asking stops at the first that returns true. Only when none claims it does this service post a
 * system notification itself. The newest registration token is kept in a public static field for
 * other code to read.
 */
package com.allefen.app_full.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.allefen.app_full.App;
import com.allefen.app_full.R;
import com.allefen.app_full.view.SplashActivity;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_commons.model.NotificationInfo;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Class.toString() yields "class " followed by the fully qualified name, so log tags carry
     * that prefix.
     */
    private static final String TAG = AppFirebaseMessagingService.class.toString();
    /**
     * The same id is used to create the channel and to build the notification, so both must stay
     * equal for the notification to land in this channel on API 26 and above.
     */
    private static final String CHANNEL_ID = "AppFirebaseMessagingService";
    /**
     * Empty until onNewToken runs in this process; being static and mutable, any code may read or
     * overwrite it.
     */
    public static String LAST_TOKEN = "";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Only messages with data are routed or shown; a message with just a notification
            // payload is logged and nothing more.
            sendNotification(remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Stored before the superclass call, so readers of LAST_TOKEN see the new token as soon as
        // possible.
        LAST_TOKEN = token;
        super.onNewToken(token);
    }

    private void sendNotification(@NonNull RemoteMessage remoteMessage) {
        NotificationInfo notification = NotificationConverter.toNotificationInfo(remoteMessage);
        if (notification.getIntent() != null){
            // setClass replaces whatever component the converter put in the intent, so every tap
            // opens SplashActivity, which can tell from the extra that it came from a push.
            notification.getIntent().setClass(this, SplashActivity.class);
            notification.getIntent().putExtra(SplashActivity.EXTRA_FROM_PUSH, true);
        }
        // The handlers are tried in order and the chain short-circuits: if live returns true,
        // rankings and selector are never asked. A null intent does not skip the handlers; it only
        // stops showNotification.
        boolean managed = managedByViewLive(notification);
        if (!managed) managed = managedByViewRankings(notification);
        if (!managed) managed = managedByViewSelector(notification);
        if (!managed) showNotification(notification);
    }

    private void showNotification(NotificationInfo notification){
        // With no intent there is nothing to open on tap, so no notification is posted.
        if (notification.getIntent() == null){
            return;
        }
        // FLAG_ONE_SHOT means the pending intent can be sent only once; FLAG_UPDATE_CURRENT gives
        // a still untapped one of request code 0 this push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, notification.getIntent(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = CHANNEL_ID;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel whose id already exists leaves its
        // importance and vibration settings as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "MyFirebaseMessagingService",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("MyFirebaseMessagingService");
            channel.enableLights(true);
            channel.setLightColor(Color.YELLOW);
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher_notif)
                        .setContentTitle(notification.getNotification().getTitle())
                        .setContentText(notification.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        // Id 0 is fixed, so each new push replaces the one this service showed before.
        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * Each managedBy method casts the application to App and returns true when that module's
     * notification service handled the message. Live and rankings reach it through
     * getSharedComponents, while selector uses getAppComponent.
     */
    private boolean managedByViewLive(NotificationInfo notification){
        return ((App)getApplication())
                .getViewLiveApp()
                .getSharedComponents()
                .getNotificationService()
                .manageNotification(notification);

    }

    private boolean managedByViewRankings(NotificationInfo notification){
        return ((App)getApplication())
                .getViewRankingsApp()
                .getSharedComponents()
                .getNotificationService()
                .manageNotification(notification);
    }

    private boolean managedByViewSelector(NotificationInfo notification){
        return ((App)getApplication())
                .getViewSelectorApp()
                .getAppComponent()
                .getNotificationService()
                .manageNotification(notification);
    }
}
