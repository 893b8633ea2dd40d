/*
 * Checks that the rankings module's notification service claims a push only when the race it names
 * is the one open on screen. It also checks that the notification it then posts reopens the race
 * screen with that push's data. Pushes are built from a Bundle wrapped in a RemoteMessage and run
 * through the shared NotificationConverter, so the test covers the same conversion from data keys
 * to NotificationInfo.
 */
package com.allefen.view_rankings.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_commons.model.NotificationInfo;
import com.allefen.view_rankings.RankingsEnv;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.view.MainActivity_;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rankings module's part in the push chain, as the push receiver reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends RankingsEnv {

    /**
     * The type defaults to photos.
     */
    private static NotificationInfo push(String race) {
        return push(race, "photos");
    }

    private static NotificationInfo push(String race, String type) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("race", race);
        data.putString("title", "New photos");
        return NotificationConverter.toNotificationInfo(new RemoteMessage(data));
    }

    @Test
    public void claimsThePushesAboutTheRaceOnScreen() {
        NotificationService service = ViewRankingsApp.getInstance().getSharedComponents().getNotificationService();
        // With no race screen open, the push is not claimed.
        assertFalse(service.manageNotification(push("101")));

        open(MainActivity_.intent(app).id_race("101"));
        // With race 101 open, a push for 102 is left unclaimed while one for 101 is claimed.
        assertFalse(service.manageNotification(push("102")));
        assertTrue(service.manageNotification(push("101")));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) is read as the notification the claimed push just posted.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New photos", shadowOf(posted).getContentTitle());
        // The saved intent must target the race screen with id_race 101 and carry the push's data
        // as a serializable extra.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity_.class.getName(), opens.getComponent().getClassName());
        assertEquals("101", opens.getStringExtra("id_race"));
        assertEquals("photos", ((NotificationData) opens.getSerializableExtra("notificationData")).getType());

        // a second push, while the first is untapped, opens its own data
        assertTrue(service.manageNotification(push("101", "athlete")));
        // Read again at index 0 after the second push; its type must be athlete, so the second
        // post carries its own data.
        opens = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("athlete", ((NotificationData) opens.getSerializableExtra("notificationData")).getType());
    }
}
