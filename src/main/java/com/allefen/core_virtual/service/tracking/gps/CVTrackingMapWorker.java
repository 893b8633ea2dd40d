package com.allefen.core_virtual.service.tracking.gps;

import android.content.Context;
import android.location.Location;

import com.allefen.core_proxy.model.race.CVMap;
import com.allefen.core_virtual.datastore.tracking.TrackingDataStore;
import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.service.feedback.CVFeedbackService;

import java.util.ArrayList;

/**
 * A session along a route: a checkpoint is passed within 30 m of it, in route order, and any
 * skipped on the way count as missed. Passing the last one ends the session, OK with none missed,
 * else OK_WARNING; ended before, it is KO.
 */
public class CVTrackingMapWorker extends CVGpsTrackingWorker {

    private static final float CHECKPOINT_RADIUS = 30;

    private final ArrayList<double[]> route;
    private int next;
    private int missed;

    public CVTrackingMapWorker(Context context, CVFeedbackService feedbackService, TrackingDataStore dataStore, CVMap map) {
        super(context, feedbackService, dataStore);
        route = map.getRoute();
    }

    @Override
    protected void tracked(Location location) {
        float[] meters = new float[1];
        // Scans from the next unpassed checkpoint; the first one in range wins, and earlier
        // checkpoints are never checked again.
        for (int i = next; i < route.size(); i++) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), route.get(i)[0], route.get(i)[1], meters);
            if (meters[0] <= CHECKPOINT_RADIUS) {
                // Checkpoints skipped between next and i count as missed: with next at 2 and a hit
                // at 5, 3 are missed.
                missed += i - next;
                next = i + 1;
                break;
            }
        }
        // An empty route ends the session with OK at the first tracked location.
        if (next == route.size()) {
            stop(CVTrackingStatus.END_OF_TRACKING_OK);
        }
    }

    @Override
    protected CVTrackingStatus result() {
        if (next < route.size()) {
            return CVTrackingStatus.END_OF_TRACKING_KO;
        }
        return missed == 0 ? CVTrackingStatus.END_OF_TRACKING_OK : CVTrackingStatus.END_OF_TRACKING_OK_WARNING;
    }

    @Override
    public double getDistanceProgress() {
        // Share of checkpoints passed; an empty route gives NaN (0 / 0).
        return (double) next / route.size();
    }
}
