/*
 * Fetches race photos by id, by race, by location or by uploader. Each call passes its arguments
 * unchanged to the photo DAO along with a ui-wrapped callback, so the service keeps no state of
 * its own.
 */
package com.allefen.core_copernico.service.photo;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.photo.PhotoApiDao;
import com.allefen.core_copernico.model.PhotoResponse;
import com.allefen.core_copernico.model.PhotosResponse;

import static com.allefen.core_commons.base.dao.api.MainThreadCallback.ui;

/**
 * Race photos; answers on the main thread.
 */
public class PhotoService {

    /**
     * There is no cache here; every request goes straight to this DAO.
     */
    private final PhotoApiDao dao;

    public PhotoService(PhotoApiDao dao) {
        this.dao = dao;
    }

    public void getPhoto(String race, String photoId, DefaultCallback<PhotoResponse> callback) {
        dao.getPhoto(race, photoId, ui(callback));
    }

    public void getPhotosOfRace(String race, DefaultCallback<PhotosResponse> callback) {
        dao.getPhotosOfRace(race, ui(callback));
    }

    /**
     * Latitude and longitude are passed on as given; nothing is rounded or range-checked here.
     */
    public void getPhotosOfLocation(String race, double latitude, double longitude, DefaultCallback<PhotosResponse> callback) {
        dao.getPhotosOfLocation(race, latitude, longitude, ui(callback));
    }

    public void getPhotosOfUser(String race, String userId, DefaultCallback<PhotosResponse> callback) {
        dao.getPhotosOfUser(race, userId, ui(callback));
    }
}
