package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UI settings: the map draws no controls, so they change nothing.
 */
public class UiSettings {

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
