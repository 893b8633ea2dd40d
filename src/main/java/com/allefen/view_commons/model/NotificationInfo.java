package com.allefen.view_commons.model;

import android.content.Intent;

/**
 * A push as the modules see it: the intent that opens its screen (its extras carry the push
 * data) and the text to show in the tray.
 */
public class NotificationInfo {

    /**
     * Holds only the tray text. Title and body are fixed once built and may be null.
     */
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Intent intent;
    private final Notification notification;

    /**
     * Nothing here checks either argument for null.
     */
    public NotificationInfo(Intent intent, Notification notification) {
        this.intent = intent;
        this.notification = notification;
    }

    public Intent getIntent() {
        return intent;
    }

    public Notification getNotification() {
        return notification;
    }
}
