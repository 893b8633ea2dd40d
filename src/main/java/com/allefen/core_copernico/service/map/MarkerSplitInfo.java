package com.allefen.core_copernico.service.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where a split marker goes; degrees is the route's heading there.
 */
public class MarkerSplitInfo {

    public String name;
    public LatLng position;
    /**
     * Heading at position, in degrees; nothing here limits its range.
     */
    public float degrees;
}
