package com.allefen.core_sportmaniacs.datastore.dao.api.model;

/**
 * A race photo: type "race", the image as a base64 data URI, the race and event, where it was
 * taken (null without a fix) and its metadata as JSON.
 */
public class RacePhotoCredentials {

    private final String type;
    private final String image;
    private final String race;
    private final String event;
    /**
     * Boxed so a missing location stays null rather than 0, which is a real point on the equator.
     */
    private final Float latitude;
    private final Float longitude;
    private final String metadata;

    public RacePhotoCredentials(String type, String image, String race, String event, Float latitude, Float longitude, String metadata) {
        this.type = type;
        this.image = image;
        this.race = race;
        this.event = event;
        this.latitude = latitude;
        this.longitude = longitude;
        this.metadata = metadata;
    }
}
