package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' marker: kept by its map until removed.
 */
public final class Marker {

    private final List<Marker> map;
    private final String title;
    private LatLng position;
    private boolean visible;
    private float alpha = 1;

    /**
     * Only title, position and visibility are taken from the options; icon and anchor are dropped.
     */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        title = options.title;
        position = options.position;
        visible = options.visible;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void remove() {
        map.remove(this);
    }
}
