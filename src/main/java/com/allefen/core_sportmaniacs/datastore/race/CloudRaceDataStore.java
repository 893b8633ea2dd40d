/*
 * Reads race data from the remote API: race lists for an app group, the prefetch list of races,
 * one race in detail, and an event's info page. Each getter builds a GET request on the shared
 * base URL and passes it to the inherited async call helper. With it go the caller's callback and
 * an explicit target class, so the class's RaceGroupResponse type parameter does not fix what each
 * call decodes.
 */
package com.allefen.core_sportmaniacs.datastore.race;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_sportmaniacs.model.race.RaceGroupResponse;
import com.allefen.core_sportmaniacs.model.race.RacePrefetchResponse;
import com.allefen.core_sportmaniacs.model.race.RaceResponse;
import com.allefen.core_sportmaniacs.util.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CloudRaceDataStore extends GenericApiDaoImplAsync<RaceGroupResponse> implements IRaceDataStore {

    public CloudRaceDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(RaceGroupResponse.class, okHttpClient, gson, sharedPreferences,Constants.BASEURL.BASE_SPORTMANIACS);
    }

    @Override
    public void postRacesListByGroup(String group, RaceGroupResponse value) {

    }

    @Override
    public void getRacesListByGroup(String group, String lang, DefaultCallback<RaceGroupResponse> defaultCallback) {
        // The group is a path segment, so it is encoded before being placed after "apps/"; lang is
        // the only query parameter.
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "apps/" + Uri.encode(group) + "?lang=" + Uri.encode(lang)).build(), defaultCallback, RaceGroupResponse.class);
    }

    @Override
    public void getRace(String id, String lang, DefaultCallback<RaceResponse> defaultCallback) {
        // depth=2 is sent on every race lookup, and the result is decoded as RaceResponse rather
        // than the RaceGroupResponse the class is typed on.
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "races/" + Uri.encode(id) + "?depth=2&lang=" + Uri.encode(lang)).build(), defaultCallback, RaceResponse.class);
    }

    @Override
    public void getRaceBounced(String id, RaceResponse payload) {

    }

    @Override
    public void invalidateAnyCache() {

    }

    @Override
    public void getRacesList(DefaultCallback<RacePrefetchResponse> defaultCallback) {
        // Takes no language or ids, so this request always goes to the same fixed URL.
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "races?prefetch=true").build(), defaultCallback, RacePrefetchResponse.class);
    }

    @Override
    public void getRacesListBounced(RacePrefetchResponse payload) {

    }

    @Override
    public void getEventInfo(String eventId, String lang, DefaultCallback<RaceInfo> defaultCallback) {
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "events/" + Uri.encode(eventId) + "/info?lang=" + Uri.encode(lang)).build(), defaultCallback, RaceInfo.class);
    }

    @Override
    public void getEventInfoBounced(String eventId, RaceInfo value) {

    }
}
