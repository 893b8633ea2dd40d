package com.allefen.core_copernico.service.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One stretch of route to draw; color is "#rrggbb" or null for the default.
 */
public class MapRouteInfo {

    /**
     * A fresh list of the route points; MapService leaves color null.
     */
    public List<LatLng> points;
    public String color;
}
