/*
 * Reads athlete data from Constants.BASEURL.BASE_SPORTMANIACS. The fetch methods build GET URLs
 * with Uri.encode'd query values and pass them, with the expected response class, to the inherited
 * makeCallReceiveObject, which delivers the result to the DefaultCallback. The follow and unfollow
 * methods make no request and report failure at once, and the Bounced methods have empty bodies.
 */
package com.allefen.core_sportmaniacs.datastore.athlete;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowed;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowedResponse;
import com.allefen.core_sportmaniacs.model.athlete.AthleteResponse;
import com.allefen.core_sportmaniacs.model.athlete.AthleteShortResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingModificationResponse;
import com.allefen.core_sportmaniacs.util.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CloudAthleteDataStore extends GenericApiDaoImplAsync<AthleteResponse> implements IAthleteDataStore {
    public CloudAthleteDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(AthleteResponse.class, okHttpClient, gson, sharedPreferences, Constants.BASEURL.BASE_SPORTMANIACS);
    }

    @Override
    public void getAthleteBounced(String dorsal, String event, AthleteResponse payload) {

    }

    /**
     * Looks up an athlete by dorsal and event. For dorsal "12", event "run 10k" and lang "en" the
     * query is athletes?event=run%2010k&dorsal=12&lang=en.
     */
    @Override
    public void getAthlete(String dorsal, String event, String lang, DefaultCallback<AthleteResponse> callback) {
        Request.Builder rBuilder = new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "athletes?event="+ Uri.encode(event) +"&dorsal=" + Uri.encode(dorsal)+"&lang="+Uri.encode(lang));
        makeCallReceiveObject(rBuilder.build(), callback, AthleteResponse.class);
    }

    /**
     * Only event and lang reach the query string; dorsal is accepted but not sent.
     */
    @Override
    public void getLastModification(String dorsal, String event, String lang, DefaultCallback<RankingModificationResponse> callback) {
        Request.Builder rBuilder = new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "services/rankings/lastModification?event="+ Uri.encode(event) +"&lang="+ Uri.encode(lang));
        makeCallReceiveObject(rBuilder.build(), callback, RankingModificationResponse.class);
    }

    @Override
    public void getAthletesBounced(String raceId, AthleteShortResponse payload) {

    }

    /**
     * raceId goes out as the slug parameter of the rankings athletes endpoint.
     */
    @Override
    public void getAthletes(String raceId, DefaultCallback<AthleteShortResponse> callback) {
        Request.Builder rBuilder = new Request.Builder().get().url(Constants.BASEURL.BASE_SPORTMANIACS + "services/rankings/athletes?slug=" + Uri.encode(raceId));
        makeCallReceiveObject(rBuilder.build(), callback, AthleteShortResponse.class);
    }

    @Override
    public void getAthletesFollowedBounced(String raceSlug, AthleteFollowedResponse payload) {

    }

    /**
     * No request is made: the callback gets onFailure with a null message and code 0 straight
     * away. It is dereferenced without a null check, so it must not be null. setAthleteFollowed
     * and setAthleteUnfollowed behave the same way.
     */
    @Override
    public void getAthletesFollowed(String raceSlug, DefaultCallback<AthleteFollowedResponse> callback) {
        callback.onFailure(null, 0);
    }

    @Override
    public void setAthleteFollowedBounced(String raceSlug, AthleteFollowed athleteFollowed, Boolean payload) {

    }

    @Override
    public void setAthleteFollowed(String raceSlug, AthleteFollowed athleteFollowed, DefaultCallback<Boolean> callback) {
        callback.onFailure(null, 0);
    }

    @Override
    public void setAthleteUnfollowedBounced(String raceSlug, AthleteFollowed athleteFollowed, Boolean payload) {

    }

    @Override
    public void setAthleteUnfollowed(String raceSlug, AthleteFollowed athleteFollowed, DefaultCallback<Boolean> callback) {
        callback.onFailure(null, 0);
    }
}
