/*
 * Reads races, their intervals, leaders, trophies, status counts and split times from a race data
 * store, and registers devices for push. Almost every method passes its arguments to the store and
 * wraps the callback with ui. getIntervals is the exception: it fetches the whole race and picks
 * one event's intervals out of it. invalidateAnyCache is handed to the store as is.
 */
package com.allefen.core_copernico.service.race;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_copernico.datastore.dao.api.model.LeadersGroupResponse;
import com.allefen.core_copernico.datastore.dao.api.model.LeadersSplitResponse;
import com.allefen.core_copernico.datastore.dao.api.model.RankingResponse;
import com.allefen.core_copernico.datastore.race.IRaceDataStore;
import com.allefen.core_copernico.model.Event;
import com.allefen.core_copernico.model.Interval;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.RacesResponse;
import com.allefen.core_copernico.model.TrophyResponse;

import java.util.ArrayList;
import java.util.HashMap;

import static com.allefen.core_commons.base.dao.api.MainThreadCallback.ui;

/**
 * Races, their leaders, trophies, status and push registration; answers on the main thread.
 */
public class RaceService {

    private final IRaceDataStore store;

    public RaceService(IRaceDataStore store) {
        this.store = store;
    }

    public void getRacesList(DefaultCallback<RacesResponse> callback) {
        store.getRacesList(ui(callback));
    }

    public void get(String race, DefaultCallback<Race> callback) {
        store.get(race, ui(callback));
    }

    /**
     * The intervals of one event of the race; fails with code 0 when the race has no such event.
     */
    public void getIntervals(String race, String event, DefaultCallback<ArrayList<Interval>> callback) {
        // The inner callback is wrapped with ui, so onSuccess and onFailure already run on the
        // main thread. That is why the caller's callback is called directly here instead of being
        // wrapped a second time.
        store.get(race, ui(new DefaultCallback<Race>() {
            @Override
            public void onSuccess(Race entity) {
                // A null race, or one whose hasValidData is false, falls through to the failure
                // below, just as an unknown event does.
                if (entity != null && entity.hasValidData()) {
                    for (Event e : entity.getDataRace().getEvents()) {
                        // The first event whose name matches wins. For example, with events 10k
                        // and 21k, asking for 21k answers the intervals of the second event, while
                        // asking for 5k ends in onFailure(null, 0).
                        if (e.getName().equals(event)) {
                            // A fresh list is answered each time, so the caller may change it
                            // without touching the race's own data. An event without intervals
                            // answers an empty list, not null.
                            callback.onSuccess(e.getIntervals() == null ? new ArrayList<>() : new ArrayList<>(e.getIntervals()));
                            // Returning here keeps the failure call below from also running after
                            // a success.
                            return;
                        }
                    }
                }
                callback.onFailure(null, 0);
            }

            @Override
            public void onFailure(String message, int code) {
                // Failures from the store itself pass through with their own message and code.
                callback.onFailure(message, code);
            }
        }));
    }

    public void getLeaders(String race, String event, DefaultCallback<LeadersGroupResponse> callback) {
        store.getLeaders(race, event, ui(callback));
    }

    /**
     * category is "all", "male", "female" or a category name.
     */
    public void getLeadersOfSplit(String race, String event, String split, String category, DefaultCallback<LeadersSplitResponse> callback) {
        store.getLeadersOfSplit(race, event, split, category, ui(callback));
    }

    public void getRaceInfo(String race, DefaultCallback<RaceInfo> callback) {
        store.getRaceInfo(race, ui(callback));
    }

    public void getTrophies(String race, String event, DefaultCallback<TrophyResponse> callback) {
        store.getTrophies(race, event, ui(callback));
    }

    public void getStatus(String race, String event, DefaultCallback<HashMap<String, Integer>> callback) {
        store.getStatus(race, event, ui(callback));
    }

    public void getSplitTimes(String race, String event, String split, DefaultCallback<RankingResponse> callback) {
        store.getSplitTimes(race, event, split, ui(callback));
    }

    /**
     * The push token, device id, app name and language go to the store unchanged; the answer is
     * the store's text reply.
     */
    public void postPush(String race, String token, String androidId, String appName, String language, DefaultCallback<String> callback) {
        store.postPush(race, token, androidId, appName, language, ui(callback));
    }

    public void invalidateAnyCache() {
        store.invalidateAnyCache();
    }
}
