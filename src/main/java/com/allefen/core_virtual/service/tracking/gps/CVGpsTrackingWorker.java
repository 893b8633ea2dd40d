/*
 * Feeds GPS fixes from LocationManager into the tracking base class. Updates are requested on the
 * main looper when the session starts and removed when it finishes. Every fix becomes the last
 * location. Only in the TRACKING status does a fix add the straight-line distance from the
 * previous tracked fix and get stored as a track point. Subclasses decide through tracked() when
 * the goal is reached.
 */
package com.allefen.core_virtual.service.tracking.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.allefen.core_virtual.datastore.tracking.TrackingDataStore;
import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.model.tracking.CVTrackItem;
import com.allefen.core_virtual.service.feedback.CVFeedbackService;
import com.allefen.core_virtual.service.tracking.CVTrackingWorker;

/**
 * A session on the GPS provider: while tracking, each location adds its distance from the one
 * before and is stored as a track point.
 */
public abstract class CVGpsTrackingWorker extends CVTrackingWorker<Location> implements LocationListener {

    private final LocationManager locationManager;
    private Location lastTracked;

    protected CVGpsTrackingWorker(Context context, CVFeedbackService feedbackService, TrackingDataStore dataStore) {
        super(feedbackService, dataStore);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A location while tracking; may end the session. */
    protected abstract void tracked(Location location);

    @SuppressLint("MissingPermission")
    @Override
    protected void startUpdates() {
        // Asks for a fix about once a second with no minimum movement. The main looper keeps
        // callbacks on the thread the base class runs on. Location permission must already be
        // granted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
    }

    @Override
    protected void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        boolean tracking = getStatus() == CVTrackingStatus.TRACKING;
        if (tracking) {
            // The first tracked fix has no predecessor, so it only sets the starting point. Fixes
            // before go() are never counted.
            if (lastTracked != null) {
                addDistance(lastTracked.distanceTo(location));
            }
            lastTracked = location;
            dataStore.addItem(new CVTrackItem(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getTime()));
        }
        statusChanged();
        if (tracking) {
            tracked(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
