package com.allefen.view_commons.converter;

import android.content.Intent;

import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.view_commons.model.NotificationInfo;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Turns a data push into what the modules handle: an intent that carries the push's
 * NotificationData, and the text for the tray (the "title" and "body" data, else the push's own
 * notification).
 */
public class NotificationConverter {

    public static final String EXTRA_NOTIFICATION_DATA = "notificationConverter:notification_data";

    private static final Gson GSON = new Gson();

    public static NotificationInfo toNotificationInfo(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Goes through a JSON tree, so data keys map onto NotificationData fields by name; Gson
        // drops keys that match no field.
        NotificationData notificationData = GSON.fromJson(GSON.toJsonTree(data), NotificationData.class);
        Intent intent = new Intent().putExtra(EXTRA_NOTIFICATION_DATA, notificationData);

        String title = data.get("title");
        String body = data.get("body");
        // Data values take precedence over the push's own notification; title and body each fall
        // back separately.
        if (message.getNotification() != null) {
            if (title == null) title = message.getNotification().getTitle();
            if (body == null) body = message.getNotification().getBody();
        }
        return new NotificationInfo(intent, new NotificationInfo.Notification(title, body));
    }

    /** The push data an intent from toNotificationInfo carries, or null. */
    public static NotificationData getNotificationData(Intent intent) {
        return (NotificationData) intent.getSerializableExtra(EXTRA_NOTIFICATION_DATA);
    }
}
