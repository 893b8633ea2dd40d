package com.allefen.core_virtual.service.tracking.gps;

import android.content.Context;
import android.location.Location;

import com.allefen.core_virtual.datastore.tracking.TrackingDataStore;
import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.service.feedback.CVFeedbackService;

/**
 * A session towards a distance: it ends OK by itself once the distance is covered; ended before,
 * it is KO. Without a distance (0 or less) it runs until ended, and ends OK.
 */
public class CVTrackingDistanceWorker extends CVGpsTrackingWorker {

    /**
     * In metres, compared with getDistanceTraveled.
     */
    private final long distance;

    public CVTrackingDistanceWorker(Context context, CVFeedbackService feedbackService, TrackingDataStore dataStore, long distance) {
        super(context, feedbackService, dataStore);
        this.distance = distance;
    }

    @Override
    protected void tracked(Location location) {
        // Ends itself only when there is a goal; stop then turns OK into result(), which is OK
        // here.
        if (distance > 0 && getDistanceTraveled() >= distance) {
            stop(CVTrackingStatus.END_OF_TRACKING_OK);
        }
    }

    @Override
    protected CVTrackingStatus result() {
        // A goal of 5000 ended at 4800 m gives KO.
        return distance <= 0 || getDistanceTraveled() >= distance ? CVTrackingStatus.END_OF_TRACKING_OK : CVTrackingStatus.END_OF_TRACKING_KO;
    }

    @Override
    public double getDistanceProgress() {
        // Capped at 1: 5200 m on a 5000 m goal gives 1, not 1.04.
        return distance > 0 ? Math.min(1, getDistanceTraveled() / distance) : -1;
    }
}
