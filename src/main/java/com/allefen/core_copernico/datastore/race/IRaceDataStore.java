/*
 * Race operations: the race list, one race by id, leaders, information, trophies, split leaders
 * and times, status and push registration. Results come through DefaultCallback. postRacesList,
 * the two Bounced methods and postLeadersOfSplit take a value and no callback, and the three
 * invalidate methods take nothing.
 */
package com.allefen.core_copernico.datastore.race;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_copernico.datastore.dao.api.model.LeadersGroupResponse;
import com.allefen.core_copernico.datastore.dao.api.model.LeadersSplitResponse;
import com.allefen.core_copernico.datastore.dao.api.model.RankingResponse;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.RacesResponse;
import com.allefen.core_copernico.model.TrophyResponse;

import java.util.HashMap;

public interface IRaceDataStore {

    void getRacesList(DefaultCallback<RacesResponse> callback);

    void postRacesList(RacesResponse value);

    void get(String id, DefaultCallback<Race> callback);

    void getLeaders(String race, String event, DefaultCallback<LeadersGroupResponse> callback);

    void getLeadersBounced(String race, String event, LeadersGroupResponse value);

    void getRaceInfo(String race, DefaultCallback<RaceInfo> callback);

    void postRaceInfo(String race, RaceInfo raceInfo, DefaultCallback callback);

    void getTrophies(String race, String event, DefaultCallback<TrophyResponse> callback);

    void getTrophiesBounced(String race, String event, TrophyResponse value);

    /**
     * A split's leaders are looked up by race, event, split and category, and postLeadersOfSplit
     * uses the same four keys.
     */
    void getLeadersOfSplit(String race, String event, String split, String category, DefaultCallback<LeadersSplitResponse> callback);

    void postLeadersOfSplit(String race, String event, String split, String category, LeadersSplitResponse value);

    /**
     * The status is answered as a map from String to Integer.
     */
    void getStatus(String race, String event, DefaultCallback<HashMap<String, Integer>> callback);

    void getSplitTimes(String race, String event, String split, DefaultCallback<RankingResponse> callback);

    /**
     * Like postRaceInfo, this takes a raw DefaultCallback, so its answer type is unchecked.
     */
    void postSplitTimes(String race, String event, String split, RankingResponse value, DefaultCallback callback);

    /**
     * Every argument is a String, in the order race, token, androidId, app_name, language.
     */
    void postPush(String race, String token, String androidId, String app_name, String language, DefaultCallback<String> callback);

    void invalidateLeaders();

    void invalidateAnyCache();

    void invalidateTrophiesCache();
}
