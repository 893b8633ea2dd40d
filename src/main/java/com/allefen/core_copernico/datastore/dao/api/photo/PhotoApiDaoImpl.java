/*
 * Requests photos of a race from the remote API. Each method builds a GET URL under
 * Constants.BASEURL.BASE for one of four lookups: a single photo, all photos, photos near a
 * coordinate, or photos by one user. It passes that URL to the inherited makeCallReceiveObject
 * with the class the JSON response is parsed into, and the parsed result reaches the caller
 * through the DefaultCallback it supplied.
 */
package com.allefen.core_copernico.datastore.dao.api.photo;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_copernico.model.PhotoResponse;
import com.allefen.core_copernico.model.PhotosResponse;
import com.allefen.core_copernico.util.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PhotoApiDaoImpl extends GenericApiDaoImplAsync<PhotosResponse> implements PhotoApiDao {

    private Gson gson;

    public PhotoApiDaoImpl(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(PhotoResponse.class, okHttpClient, gson, sharedPreferences, Constants.BASEURL.BASE);
        this.gson = gson;
    }

    @Override
    public void getPhoto(String race, String photoId, DefaultCallback<PhotoResponse> defaultCallback) {
        // race and photoId go into the path as-is, without Uri.encode, so callers must pass values
        // already safe in a URL path; e.g. race "r1", photoId "p9" gives BASE +
        // "races/r1/photos/p9".
        String url = Constants.BASEURL.BASE + "races/" + race + "/photos/" + photoId;


        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        makeCallReceiveObject(request, defaultCallback, PhotoResponse.class);
    }

    @Override
    public void getPhotosOfRace(String race, DefaultCallback<PhotosResponse> defaultCallback) {
        String url = Constants.BASEURL.BASE + "races/" + race + "/photos";


        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        makeCallReceiveObject(request, defaultCallback, PhotosResponse.class);
    }

    @Override
    public void getPhotosOfLocation(String race, double latitude, double longitude, DefaultCallback<PhotosResponse> defaultCallback) {
        // String.valueOf prints Java's double form, so 41.38 becomes "41.38" but 0.0001 becomes
        // "1.0E-4" in the query string; race is inserted unencoded.
        String url = Constants.BASEURL.BASE + "races/" + race + "/photos?latitude=" + String.valueOf(latitude) + "&longitude=" + String.valueOf(longitude);


        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        makeCallReceiveObject(request, defaultCallback, PhotosResponse.class);
    }

    @Override
    public void getPhotosOfUser(String race, String userId, DefaultCallback<PhotosResponse> callback) {
        // userId is appended unencoded as the user query value, so it must not contain '&', '#' or
        // spaces.
        String url = Constants.BASEURL.BASE + "races/" + race + "/photos?user=" + userId;


        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();

        makeCallReceiveObject(request, callback, PhotosResponse.class);
    }
}
