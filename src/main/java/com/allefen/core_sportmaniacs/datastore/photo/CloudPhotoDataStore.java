/*
 * Fetches user photos for a race from the remote API as PhotosResponse objects. Each fetch builds
 * a GET request and hands it, with the caller's DefaultCallback and the target class, to the
 * inherited async call helper. Both fetches hit the same userphotos endpoint and differ only in
 * the extra athlete filters.
 */
package com.allefen.core_sportmaniacs.datastore.photo;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_sportmaniacs.model.photo.PhotosResponse;
import com.allefen.core_sportmaniacs.util.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CloudPhotoDataStore extends GenericApiDaoImplAsync<PhotosResponse> implements IPhotoDataStore {
    public CloudPhotoDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(PhotosResponse.class, okHttpClient, gson, sharedPreferences,Constants.BASEURL.BASE_SPORTMANIACS);
    }

    @Override
    public void getAllPhotos(String raceId, String lang, DefaultCallback<PhotosResponse> callback) {
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "userphotos" + "?idRace=" +
                Uri.encode(raceId) + "&lang=" + Uri.encode(lang)).build(), callback, PhotosResponse.class);
    }

    @Override
    public void getAllPhotosBounced(String raceId, String lang, PhotosResponse bounced) {}

    @Override
    public void getAthletePhotos(String raceId, String event, String dorsal, String lang, DefaultCallback<PhotosResponse> callback) {
        // Adds dorsal and event to the same query that getAllPhotos sends. Every value goes
        // through Uri.encode, so a race id such as "a b" is sent as "a%20b" and cannot break the
        // query string.
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "userphotos" + "?idRace=" +
                Uri.encode(raceId) + "&lang=" + Uri.encode(lang) + "&dorsal=" + Uri.encode(dorsal) + "&event=" + Uri.encode(event)).build(), callback, PhotosResponse.class);
    }

    @Override
    public void getAthletePhotosBounced(String raceId, String event, String dorsal, String lang, PhotosResponse payload) {}

    @Override
    public void invalidateCache() {

    }
}
