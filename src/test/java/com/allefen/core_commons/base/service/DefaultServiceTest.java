/*
 * Checks that a DefaultService subclass, once started, creates its notification channel and runs
 * in the foreground with the notification built by showNotification. Inside onStartCommand,
 * TrackingService sets the channel id, then creates the channel, then shows the notification with
 * a target activity, an intent carrying an extra, and two icons. The test starts the service
 * through Robolectric and reads the last foreground notification: its id, channel, title, text,
 * and the intent a tap opens.
 */
package com.allefen.core_commons.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultServiceTest {

    public static class TrackingService extends DefaultService {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            setChannelId("tracking");
            createNotificationChannel();
            showNotification("Tracking", "5 km done", Activity.class,
                    new Intent("open").putExtra("race", "r1"),
                    android.R.drawable.ic_dialog_info, android.R.drawable.ic_dialog_map);
            return START_STICKY;
        }
    }

    @Test
    public void startedServiceRunsInForegroundWithItsNotification() {
        // create runs before startCommand, and startCommand(0, 1) passes flags 0 and startId 1.
        // The foreground id asserted below is also 1.
        TrackingService service = Robolectric.buildService(TrackingService.class, new Intent())
                .create().startCommand(0, 1).get();

        NotificationManager manager = service.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("tracking"));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("tracking", notification.getChannelId());
        assertEquals("Tracking", shadowOf(notification).getContentTitle().toString());
        assertEquals("5 km done", shadowOf(notification).getContentText().toString());

        // The saved intent shows that the activity class given to showNotification became its
        // component, while the "race" extra from the passed intent was kept.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("r1", opened.getStringExtra("race"));
    }
}
