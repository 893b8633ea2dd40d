package com.allefen.core_copernico.util;

import com.google.android.gms.maps.model.LatLng;

/**
 * Geometry on the earth's surface.
 */
public class LocationUtil {

    /**
     * Mean earth radius in metres, which makes getDistance answer in metres.
     */
    private static final double EARTH_RADIUS = 6371000;

    /**
     * The initial bearing from a to b, in degrees clockwise from north (0-360).
     */
    public static float getDegreesBetweenPoints(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 gives -180..180. Adding 360 and taking the remainder maps this to 0..360, so -90
        // becomes 270. Equal points give 0.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /**
     * The great-circle distance from a to b, in metres.
     */
    public static double getDistance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The haversine form. One degree of latitude comes out at about 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
