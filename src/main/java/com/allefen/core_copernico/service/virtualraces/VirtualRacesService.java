package com.allefen.core_copernico.service.virtualraces;

import com.allefen.core_commons.base.dao.api.DefaultCallback;

/**
 * The virtual-race API: a runner's tracking payload and finished track. Answers on the main
 * thread.
 */
public interface VirtualRacesService {

    /**
     * Posts a runner's payload; answers it as the API keeps it, with the athlete id it gives on
     * the first post.
     */
    <T> void postPayload(String raceId, T payload, Class<T> type, DefaultCallback<T> callback);

    /** Uploads the GPX track of a runner whose payload was posted. */
    void postTrack(String raceId, String athleteId, String gpx, DefaultCallback<Boolean> callback);
}
