/*
 * Declares asynchronous ranking lookups for one race and event, each answer going to a
 * DefaultCallback. Count and page methods come in pairs that take the same race, event and filter
 * arguments. A count gives the total, and the page and limit arguments fetch one slice of it.
 */
package com.allefen.core_copernico.datastore.ranking;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.model.RankingCountResponse;
import com.allefen.core_copernico.model.RankingResponse;
import com.allefen.core_copernico.model.TeamResponse;

public interface IRankingDataStore {

    void getRankingAthletesCount(String raceSlug, String event, String filter, DefaultCallback<RankingCountResponse> callback);

    void getRankingAthletes(String raceSlug, String event, String filter, int page, int limit, DefaultCallback<RankingResponse> callback);

    /**
     * The same count as above, with an extra interval argument.
     */
    void getRankingAthletesCount(String raceSlug, String event, String interval, String filter, DefaultCallback<RankingCountResponse> callback);

    void getRankingAthletes(String raceSlug, String event, String interval, String filter, int page, int limit, DefaultCallback<RankingResponse> callback);

    /**
     * Team lookups answer with a TeamResponse, which holds the rankings of the team's athletes.
     */
    void getTeamAthletesCount(String raceSlug, String event, String team, String interval, DefaultCallback<RankingCountResponse> callback);

    void getTeamAthletes(String raceSlug, String event, String team, String interval, int page, int limit, DefaultCallback<TeamResponse> callback);
}
