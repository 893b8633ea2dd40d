package com.allefen.core_virtual.datastore.tracking;

import android.util.Pair;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.model.tracking.CVTrackItem;
import com.allefen.core_virtual.model.tracking.CVTrackList;
import com.allefen.core_virtual.model.tracking.CVTrackingPayload;

import java.util.ArrayList;

/**
 * Keeps the track being recorded (header, points, status, payload) and the archive of finished
 * tracks (payload and GPX) still to upload, across process death. Callbacks are answered at once.
 */
public interface TrackingDataStore {

    /** The current track with its points. */
    CVTrackList getAll();

    /** The current track's header, never null. */
    CVTrackList getInfo();

    /**
     * Only the header is kept; points are stored apart through addItem.
     */
    void setInfo(CVTrackList info);

    /**
     * Appends one point to the current track.
     */
    void addItem(CVTrackItem item);

    void clearItems();

    /** Null when no session was ever stored. */
    CVTrackingStatus getCurrentStatus();

    void setCurrentStatus(CVTrackingStatus status);

    void setCurrentPayload(CVTrackingPayload payload);

    /** Archives a finished track, answering its id. */
    void archive(CVTrackingPayload payload, String gpx, DefaultCallback<Long> callback);

    /**
     * Ids of archived tracks, in archiving order.
     */
    void archivedList(DefaultCallback<ArrayList<Long>> callback);

    /** The archived payload and GPX; failure when the id is not archived. */
    void getArchived(long id, DefaultCallback<Pair<CVTrackingPayload, String>> callback);

    /**
     * Replaces only the payload; the GPX stays. Failure when the id is not archived.
     */
    void updateArchived(long id, CVTrackingPayload payload, DefaultCallback<Boolean> callback);

    /**
     * Succeeds even when the id was not archived.
     */
    void removeArchived(long id, DefaultCallback<Boolean> callback);
}
