/*
 * Fetches event rankings from the remote API through the inherited async call helper. get and
 * getFull call the same "all" endpoint and differ only in the shortRanking flag. getSummary uses
 * the summary endpoint. getLastModification returns a RankingModificationResponse instead of a
 * ranking.
 */
package com.allefen.core_sportmaniacs.datastore.ranking;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_sportmaniacs.model.ranking.RankingModificationResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingResponse;
import com.allefen.core_sportmaniacs.util.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CloudRankingDataStore extends GenericApiDaoImplAsync<RankingResponse> implements IRankingDataStore {
    /**
     * The base class is typed on RankingResponse, but getLastModification can still decode another
     * type because each call passes its target class explicitly.
     */
    public CloudRankingDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(RankingResponse.class, okHttpClient, gson, sharedPreferences,Constants.BASEURL.BASE_SPORTMANIACS);
    }

    @Override
    public void get(String event, String lang, DefaultCallback<RankingResponse> callback) {
        // shortRanking=true requests the short form, while getFull sends false against the same
        // path. The three ranking fetches pass 30000 as an extra argument to the helper, whereas
        // getLastModification uses the overload without it.
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "services/rankings/all?event="+ event +"&shortRanking=true&lang=" + lang).build(), callback, RankingResponse.class, 30000);
    }

    @Override
    public void getBounced(String event, String lang, RankingResponse payload) {

    }

    @Override
    public void invalidateAll() {

    }

    @Override
    public void getSummary(String event, String lang, DefaultCallback<RankingResponse> callback) {
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "services/rankings/summary?event=" + event + "&lang=" + lang).build(), callback, RankingResponse.class, 30000);
    }

    @Override
    public void getSummaryBounced(String event, String lang, RankingResponse payload) {

    }

    @Override
    public void getFull(String event, String lang, DefaultCallback<RankingResponse> callback) {
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "services/rankings/all?event=" + event +"&shortRanking=false&lang=" + lang).build(), callback, RankingResponse.class, 30000);
    }

    @Override
    public void getFullBounced(String event, String lang, RankingResponse payload) {

    }

    @Override
    public void getLastModification(String event, String lang, DefaultCallback<RankingModificationResponse> callback) {
        makeCallReceiveObject(new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "services/rankings/lastModification?event=" + event + "&lang=" + lang).build(), callback, RankingModificationResponse.class);
    }
}
