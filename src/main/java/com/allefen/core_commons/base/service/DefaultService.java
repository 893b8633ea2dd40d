/*
 * Base for started services that run in the foreground with a notification. A subclass may first
 * change the channel id, then create the channel, then call showNotification, which builds the
 * notification and promotes the service with startForeground. That order matters because channel
 * creation and the notification both read CHANNEL_ID. Binding is not offered.
 */
package com.allefen.core_commons.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class DefaultService extends Service {

    /**
     * Default channel id; subclasses change it with setChannelId before creating the channel.
     */
    protected String CHANNEL_ID = "Sportmaniacs";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    protected void setChannelId ( String channelId ) {
        this.CHANNEL_ID = channelId;
    }

    /**
     * Below API 26 there is nothing to register. A null manager leaves the channel unregistered
     * without an error.
     */
    protected void createNotificationChannel () {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "TSP Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = this.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    protected void showNotification (
            String notificationTitle,
            String notificationDescription,
            Class targetActivity,
            android.content.Intent activityIntent,
            int idSmallIcon,
            int idBigIcon
    ) {
        // Changes the caller's intent in place, replacing any component it named with
        // targetActivity.
        activityIntent.setClass(this, targetActivity);

        // FLAG_UPDATE_CURRENT lets each call refresh the extras of the existing pending intent,
        // because request code 0 is reused; Android 12 needs it marked immutable or mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(notificationDescription)
                .setSmallIcon(idSmallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), idBigIcon))
                .setContentIntent(pendingIntent)
                .build();

        // The id must be non-zero for startForeground. Reusing 1 means later calls update the same
        // foreground notification.
        startForeground(1, notification);
    }

}
