package com.allefen.core_copernico.model;

/**
 * A GPS fix of an athlete; time in epoch ms.
 */
public class Location {

    private double latitude;
    private double longitude;
    private long time;

    /**
     * Leaves latitude, longitude and time at 0.
     */
    public Location() {
    }

    public Location(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }
}
