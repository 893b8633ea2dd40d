package com.allefen.core_copernico.model.notification;

import java.io.Serializable;

/**
 * What a push notification points at: its type (athlete, athlete_video, photo, upload_photo,
 * photos, twitter, profile, split) and the race, event, athlete, split or photo it names.
 */
public class NotificationData implements Serializable {

    /**
     * Fields the notification does not carry stay null; the type decides which of them to read.
     */
    private String type;
    private String race;
    private String event;
    private String athlete;
    private String split;
    private String photo;

    public String getType() {
        return type;
    }

    public String getRace() {
        return race;
    }

    public String getEvent() {
        return event;
    }

    public String getAthlete() {
        return athlete;
    }

    public String getSplit() {
        return split;
    }

    public String getPhoto() {
        return photo;
    }
}
