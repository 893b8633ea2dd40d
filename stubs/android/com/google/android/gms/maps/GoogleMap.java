/*
 * Markers and polylines are only kept in lists; getMarkers, getPolylines and clickMarker have no
 * counterpart in the real map.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map: keeps its markers, polylines and camera, draws nothing. It is
 * loaded as soon as it exists; a tap on a marker is passed to the listener by clickMarker.
 */
public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveListener onCameraMoveListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Any non-null style counts as applied, while the real map returns false when it cannot parse
     * the style.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        return style != null;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            throw new IllegalStateException("No area to show");
        }
        double span = Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude,
                update.bounds.northeast.latitude - update.bounds.southwest.latitude);
        // Zoom is log2 of 360 over the wider span, capped at 21, ignoring view size and padding; a
        // 45-degree span gives 3.
        float zoom = span <= 0 ? 21 : (float) Math.min(21, Math.log(360 / span) / Math.log(2));
        cameraPosition = new CameraPosition(update.bounds.getCenter(), zoom);
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** What is on the map (the real map shows them). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** A user's tap on the marker. */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
