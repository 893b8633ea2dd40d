/*
 * Fetches the club list with a plain GET to the clubs path of Constants.BASEURL.BASE_SPORTMANIACS,
 * handing the request to the inherited makeCallReceiveObject, which delivers a ClubResponse to the
 * callback.
 */
package com.allefen.core_sportmaniacs.datastore.club;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_sportmaniacs.model.club.ClubResponse;
import com.allefen.core_sportmaniacs.util.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CloudClubDataStore extends GenericApiDaoImplAsync<ClubResponse> implements IClubDataStore {

    public CloudClubDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(ClubResponse.class, okHttpClient, gson, sharedPreferences, Constants.BASEURL.BASE_SPORTMANIACS);
    }

    /**
     * Takes no parameters, so the whole list comes back in one response with no paging or filter
     * in the URL.
     */
    @Override
    public void getClubs(DefaultCallback<ClubResponse> callback) {
        Request.Builder rBuilder = new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "clubs");
        makeCallReceiveObject(rBuilder.build(), callback, ClubResponse.class);
    }
}
