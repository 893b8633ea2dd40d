/*
 * Declares photo lookups for a whole race, or for one athlete by event and dorsal. Each has a
 * Bounced twin that takes a PhotosResponse instead of a callback, and invalidateCache takes no
 * arguments.
 */
package com.allefen.core_sportmaniacs.datastore.photo;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.model.photo.PhotosResponse;

public interface IPhotoDataStore {
    void getAllPhotos(String raceId, String lang, DefaultCallback<PhotosResponse> callback);
    void getAllPhotosBounced(String raceId, String lang, PhotosResponse bounced);
    void getAthletePhotos(String raceId, String event, String dorsal, String lang, DefaultCallback<PhotosResponse> callback);
    void getAthletePhotosBounced(String raceId, String event, String dorsal, String lang, PhotosResponse payload);
    void invalidateCache();
}
