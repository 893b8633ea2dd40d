/*
 * Reads ranking pages and their totals for a race event, optionally narrowed to one interval, as
 * well as the athletes of one team. Each method forwards its arguments to the ranking data store
 * with a ui-wrapped callback. Every page method has a count twin taking the same race, event and
 * filter (or team and interval), so a caller can read the total first and then request pages of
 * limit rows.
 */
package com.allefen.core_copernico.service.ranking;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.ranking.IRankingDataStore;
import com.allefen.core_copernico.model.RankingCountResponse;
import com.allefen.core_copernico.model.RankingResponse;
import com.allefen.core_copernico.model.TeamResponse;

import static com.allefen.core_commons.base.dao.api.MainThreadCallback.ui;

/**
 * Paged rankings and their counters; a filter is "all", "gender:male" or "category:X". Answers on
 * the main thread.
 */
public class RankingService {

    private final IRankingDataStore store;

    public RankingService(IRankingDataStore store) {
        this.store = store;
    }

    /**
     * The overloads differ only by the interval argument, which the store receives before the
     * filter.
     */
    public void getRankingAthletesCount(String race, String event, String filter, DefaultCallback<RankingCountResponse> callback) {
        store.getRankingAthletesCount(race, event, filter, ui(callback));
    }

    /**
     * Page and limit are passed through without any check.
     */
    public void getRankingAthletes(String race, String event, String filter, int page, int limit, DefaultCallback<RankingResponse> callback) {
        store.getRankingAthletes(race, event, filter, page, limit, ui(callback));
    }

    public void getRankingAthletesCount(String race, String event, String interval, String filter, DefaultCallback<RankingCountResponse> callback) {
        store.getRankingAthletesCount(race, event, interval, filter, ui(callback));
    }

    public void getRankingAthletes(String race, String event, String interval, String filter, int page, int limit, DefaultCallback<RankingResponse> callback) {
        store.getRankingAthletes(race, event, interval, filter, page, limit, ui(callback));
    }

    /**
     * Team lookups take a team and an interval but no filter.
     */
    public void getTeamAthletesCount(String race, String event, String team, String interval, DefaultCallback<RankingCountResponse> callback) {
        store.getTeamAthletesCount(race, event, team, interval, ui(callback));
    }

    public void getTeamAthletes(String race, String event, String team, String interval, int page, int limit, DefaultCallback<TeamResponse> callback) {
        store.getTeamAthletes(race, event, team, interval, page, limit, ui(callback));
    }
}
