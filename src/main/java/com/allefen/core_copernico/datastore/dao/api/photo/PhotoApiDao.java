/*
 * Photo lookups of a race: one photo by id, or lists for the whole race, for a user, or for a
 * point given as latitude and longitude, with answers coming through DefaultCallback.
 */
package com.allefen.core_copernico.datastore.dao.api.photo;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.model.PhotoResponse;
import com.allefen.core_copernico.model.PhotosResponse;

public interface PhotoApiDao {

    void getPhoto(String race, String photoId, DefaultCallback<PhotoResponse> callback);

    void getPhotosOfRace(String race, DefaultCallback<PhotosResponse> callback);

    void getPhotosOfLocation(String race, double latitude, double longitude, DefaultCallback<PhotosResponse> callback);

    void getPhotosOfUser(String race, String userId, DefaultCallback<PhotosResponse> callback);
}
