/*
 * Packs tracking state into intents under fixed action and extra keys, then broadcasts them
 * limited to the app's own package, so receivers of other apps never get them. T is the location
 * type and must be Parcelable to travel as an extra. Receivers read the values back with the same
 * EXTRA_ keys. EXTRA_TRACK serves both the items and the info actions, and EXTRA_STATUS serves
 * both the status and the finished actions.
 */
package com.allefen.core_virtual.service.tracking.gps;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.model.tracking.CVTrackList;

/**
 * Sends the tracking service's answers as broadcasts to the app's own package.
 */
public class CVBroadcastHelper<T extends Parcelable> {

    /**
     * These action strings are the contract with receivers, and a filter still using an old value
     * silently gets nothing.
     */
    public static final String ACTION_STATUS = "CVBroadcastHelper:STATUS";
    public static final String ACTION_TRACK_ITEMS = "CVBroadcastHelper:TRACK_ITEMS";
    public static final String ACTION_TRACK_INFO = "CVBroadcastHelper:TRACK_INFO";
    public static final String ACTION_TRACK_FINISHED = "CVBroadcastHelper:TRACK_FINISHED";

    public static final String EXTRA_STATUS = "tracking:status";
    public static final String EXTRA_LOCATION = "tracking:location";
    public static final String EXTRA_START_TIME = "tracking:start_time";
    public static final String EXTRA_DISTANCE = "tracking:distance_traveled";
    public static final String EXTRA_PACE = "tracking:pace";
    public static final String EXTRA_PROGRESS = "tracking:distance_progress";
    public static final String EXTRA_TRACK = "tracking:track";
    public static final String EXTRA_GPX = "tracking:gpx";

    private final Context context;

    public CVBroadcastHelper(Context context) {
        this.context = context;
    }

    public void sendTrackItems(CVTrackList track) {
        send(new Intent(ACTION_TRACK_ITEMS).putExtra(EXTRA_TRACK, track));
    }

    public void sendTrackInfo(CVTrackList info) {
        send(new Intent(ACTION_TRACK_INFO).putExtra(EXTRA_TRACK, info));
    }

    /** Pace in seconds per 100 m; numbers are -1 when unknown. */
    public void sendStatus(CVTrackingStatus status, T lastLocation, long startTime, double traveled, double pace, double distanceProgress) {
        send(new Intent(ACTION_STATUS)
                .putExtra(EXTRA_STATUS, status)
                .putExtra(EXTRA_LOCATION, lastLocation)
                .putExtra(EXTRA_START_TIME, startTime)
                .putExtra(EXTRA_DISTANCE, traveled)
                .putExtra(EXTRA_PACE, pace)
                .putExtra(EXTRA_PROGRESS, distanceProgress));
    }

    public void sendTrackFinished(String gpx, CVTrackingStatus endState) {
        send(new Intent(ACTION_TRACK_FINISHED).putExtra(EXTRA_GPX, gpx).putExtra(EXTRA_STATUS, endState));
    }

    private void send(Intent intent) {
        // Setting the package scopes this implicit broadcast to this app's components, even when
        // other apps register for the same action.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
