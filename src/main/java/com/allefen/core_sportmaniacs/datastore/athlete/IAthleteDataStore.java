/*
 * Declares the athlete store: one athlete by dorsal and event, the time of its last change, the
 * athletes of a race, and follow lists keyed by race slug. Results come back through a
 * DefaultCallback. Each paired ...Bounced method takes the result value as a plain argument
 * instead, and returns nothing.
 */
package com.allefen.core_sportmaniacs.datastore.athlete;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowed;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowedResponse;
import com.allefen.core_sportmaniacs.model.athlete.AthleteResponse;
import com.allefen.core_sportmaniacs.model.athlete.AthleteShortResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingModificationResponse;

public interface IAthleteDataStore {
    void getAthleteBounced(String dorsal, String event, AthleteResponse payload);
    void getAthlete(String dorsal, String event, String lang, DefaultCallback<AthleteResponse> callback);
    void getLastModification(String dorsal, String event, String lang, DefaultCallback<RankingModificationResponse> callback);
    void getAthletesBounced(String raceId, AthleteShortResponse payload);
    void getAthletes(String raceId, DefaultCallback<AthleteShortResponse> callback);
    /**
     * AthleteService does not call these four follow methods. It keeps follows in
     * SharedPreferences itself.
     */
    void getAthletesFollowedBounced(String raceSlug, AthleteFollowedResponse payload);
    void getAthletesFollowed(String raceSlug, DefaultCallback<AthleteFollowedResponse> callback);
    void setAthleteFollowedBounced(String raceSlug, AthleteFollowed athleteFollowed, Boolean payload);
    void setAthleteFollowed(String raceSlug, AthleteFollowed athleteFollowed, DefaultCallback<Boolean> callback);
    void setAthleteUnfollowedBounced(String raceSlug, AthleteFollowed athleteFollowed, Boolean payload);
    void setAthleteUnfollowed(String raceSlug, AthleteFollowed athleteFollowed, DefaultCallback<Boolean> callback);
}
