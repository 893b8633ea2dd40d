/*
 * Passes photo lookups for a race to an IPhotoDataStore: either all its photos or those of one
 * athlete, picked by event and dorsal. Each callback is wrapped in a MainThreadCallback, while
 * invalidateCache goes straight to the store with no callback at all.
 */
package com.allefen.core_sportmaniacs.service.photo;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.datastore.photo.IPhotoDataStore;
import com.allefen.core_sportmaniacs.model.photo.PhotosResponse;
import com.allefen.core_commons.base.dao.api.MainThreadCallback;

public class PhotoService {

    private final IPhotoDataStore cloud;

    public PhotoService(IPhotoDataStore cloud) {
        this.cloud = cloud;
    }

    public void getAllPhotos(String raceId, String lang, DefaultCallback<PhotosResponse> callback) {
        cloud.getAllPhotos(raceId, lang, new MainThreadCallback<>(callback));
    }

    public void getAthletePhotos(String raceId, String event, String dorsal, String lang, DefaultCallback<PhotosResponse> callback) {
        cloud.getAthletePhotos(raceId, event, dorsal, lang, new MainThreadCallback<>(callback));
    }

    public void invalidateCache() {
        cloud.invalidateCache();
    }
}
