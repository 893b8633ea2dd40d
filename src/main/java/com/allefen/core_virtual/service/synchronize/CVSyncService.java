package com.allefen.core_virtual.service.synchronize;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.model.Location;
import com.allefen.core_virtual.model.tracking.CVTrackingPayload;

/**
 * Uploads of virtual-race tracking: archived tracks, the live payload and the live location.
 */
public interface CVSyncService {

    void hasPendingTracksToSync(DefaultCallback<Boolean> callback);

    /** Uploads every archived track; cb runs once all were tried. */
    void syncPendingTracks(Long currentId, Runnable cb);

    void syncCurrentPayload(CVTrackingPayload currentPayload, DefaultCallback<CVTrackingPayload> callback);

    /**
     * Pairs with syncCurrentPayload.
     */
    void abortSyncCurrentPayload();

    void sendLocation(String athleteId, String raceSlug, Location location);
}
