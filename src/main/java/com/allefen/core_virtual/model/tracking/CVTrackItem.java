/*
 * An immutable holder for one point: four final fields set once by the constructor and read
 * through getters. It is Serializable and is also written and read as JSON, one object per line,
 * by the tracking disk store.
 */
package com.allefen.core_virtual.model.tracking;

import java.io.Serializable;

/**
 * One tracked GPS point: position, altitude in metres and time in epoch ms.
 */
public class CVTrackItem implements Serializable {

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final long time;

    public CVTrackItem(double latitude, double longitude, double altitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public long getTime() {
        return time;
    }
}
