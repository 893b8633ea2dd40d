/*
 * Forwards athlete, last-change, athlete-list and club lookups to the two stores, wrapping each
 * callback in MainThreadCallback. Follow lists bypass the stores: each race slug maps to a string
 * set of dorsals stored under followed_<slug>. Each change reads a copy of that set, changes it
 * and writes it back with apply.
 */
package com.allefen.core_sportmaniacs.service.athlete;

import android.content.SharedPreferences;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.datastore.athlete.IAthleteDataStore;
import com.allefen.core_sportmaniacs.datastore.club.IClubDataStore;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowed;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowedResponse;
import com.allefen.core_sportmaniacs.model.athlete.AthleteResponse;
import com.allefen.core_sportmaniacs.model.athlete.AthleteShortResponse;
import com.allefen.core_sportmaniacs.model.club.ClubResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingModificationResponse;
import com.allefen.core_commons.base.dao.api.MainThreadCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Athletes and clubs from the results API. The followed athletes of a race are kept on the
 * device (the API keeps no follows) and answered at once, on the calling thread.
 */
public class AthleteService {

    private final IAthleteDataStore cloud;
    private final IClubDataStore clubs;
    private final SharedPreferences prefs;

    public AthleteService(IAthleteDataStore cloud, IClubDataStore clubs, SharedPreferences prefs) {
        this.cloud = cloud;
        this.clubs = clubs;
        this.prefs = prefs;
    }

    public void getAthlete(String dorsal, String event, String lang, DefaultCallback<AthleteResponse> callback) {
        cloud.getAthlete(dorsal, event, lang, new MainThreadCallback<>(callback));
    }

    public void getLastModification(String dorsal, String event, String lang, DefaultCallback<RankingModificationResponse> callback) {
        cloud.getLastModification(dorsal, event, lang, new MainThreadCallback<>(callback));
    }

    public void getAthletes(String raceId, DefaultCallback<AthleteShortResponse> callback) {
        cloud.getAthletes(raceId, new MainThreadCallback<>(callback));
    }

    public void getClubs(DefaultCallback<ClubResponse> callback) {
        clubs.getClubs(new MainThreadCallback<>(callback));
    }

    public void getAthletesFollowed(String raceSlug, DefaultCallback<AthleteFollowedResponse> callback) {
        // The list follows the HashSet's iteration order, not the order the dorsals were followed.
        // An unknown slug gives an empty list.
        List<AthleteFollowed> followed = new ArrayList<>();
        for (String dorsal : followed(raceSlug)) {
            followed.add(new AthleteFollowed(dorsal));
        }
        callback.onSuccess(new AthleteFollowedResponse(followed));
    }

    public void setAthleteFollowed(String raceSlug, AthleteFollowed athleteFollowed, DefaultCallback<Boolean> callback) {
        Set<String> followed = followed(raceSlug);
        // Adding a dorsal that is already in the set changes nothing, so following twice keeps one
        // entry.
        followed.add(athleteFollowed.getDorsal());
        // apply writes to disk later but updates the in-memory preferences at once, so an
        // immediate getAthletesFollowed already sees the change.
        prefs.edit().putStringSet(key(raceSlug), followed).apply();
        // Reports true whether or not the dorsal was already followed.
        callback.onSuccess(true);
    }

    public void setAthleteUnfollowed(String raceSlug, AthleteFollowed athleteFollowed, DefaultCallback<Boolean> callback) {
        Set<String> followed = followed(raceSlug);
        // Removing a dorsal that is not in the set changes nothing. A set emptied this way is
        // still stored; the key is not removed.
        followed.remove(athleteFollowed.getDorsal());
        prefs.edit().putStringSet(key(raceSlug), followed).apply();
        callback.onSuccess(true);
    }

    /** A copy: the set SharedPreferences hands out must not be changed. */
    private Set<String> followed(String raceSlug) {
        // A slug never written gets the empty default set.
        return new HashSet<>(prefs.getStringSet(key(raceSlug), new HashSet<>()));
    }

    private static String key(String raceSlug) {
        // Example: slug city-10k gives key followed_city-10k. Distinct slugs give distinct keys,
        // so races never share a set.
        return "followed_" + raceSlug;
    }
}
