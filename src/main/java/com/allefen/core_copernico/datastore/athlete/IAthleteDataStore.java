/*
 * Athlete operations of a race: lookups by athlete id, chip, dorsal or filter, inscription
 * lookups, times, rankings and locations, and emergency and retired reports. Every method returns
 * void, so answers arrive through a DefaultCallback. The exceptions are the two Bounced methods
 * that take the value instead, and the two invalidate methods, which take no callback.
 */
package com.allefen.core_copernico.datastore.athlete;

import android.graphics.Bitmap;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.model.AthletePostResponse;
import com.allefen.core_copernico.datastore.dao.api.model.AthletesResponse;
import com.allefen.core_copernico.model.Athlete;
import com.allefen.core_copernico.model.AthleteCardResponse;
import com.allefen.core_copernico.model.AthleteDistance;
import com.allefen.core_copernico.model.AthleteIdResponse;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Location;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.Time;

import java.util.HashMap;

public interface IAthleteDataStore {

    void getAthlete(String raceId, String athleteId, DefaultCallback<Athlete> callback);

    void getAthleteDistanceByChip(String raceId, String chip, DefaultCallback<AthleteDistance> callback);

    /**
     * The argument order is athlete then race, the reverse of getAthlete; the same holds for
     * getAthleteCardBounced, postLocation and getLocation.
     */
    void getAthleteCard(String athleteId, String raceId, DefaultCallback<AthleteCardResponse> callback);

    void getAthletes(String raceId, DefaultCallback<AthletesResponse> callback);

    void getAthletes(String idRace, String filter, DefaultCallback<AthletesResponse> callback);

    /**
     * The raw DefaultCallback leaves the answer's type unchecked by the compiler, as in
     * getBitmapBounced.
     */
    void postAthletes(String idRace, AthletesResponse data, DefaultCallback callback);

    void getAthleteBounced(String idRace, String idAthlete, Athlete data);

    void getAthleteCardBounced(String idAthlete, String idRace, AthleteCardResponse data);

    /**
     * Unlike the other two Bounced methods, this one takes a callback as well as the value.
     */
    void getBitmapBounced(String url, Bitmap data, DefaultCallback callback);

    void postEmergency(String race, String dorsal, Location location, DefaultCallback<String> callback);

    void postRetired(String race, String dorsal, DefaultCallback<String> callback);

    void getInscriptionAthletes(String idRace, String userId, DefaultCallback<AthletesResponse> callback);

    void getInscriptionAthleteBirthday(String idRace, String dorsal, String birthday, DefaultCallback<AthletesResponse> callback);

    void getInscriptionAthleteId(String idRace, DataAthlete dataAthlete, DefaultCallback<AthleteIdResponse> callback);

    void postAthlete(String athleteId, String userId, String idRace, DefaultCallback<AthletePostResponse> callback);

    /**
     * getTimes and getRanking answer a map keyed by String, with one Time or Ranking per key.
     */
    void getTimes(String raceId, String userId, String event, DefaultCallback<HashMap<String, Time>> callback);

    void getRanking(String raceId, String userId, String event, DefaultCallback<HashMap<String, Ranking>> callback);

    void postLocation(String athleteId, String raceId, Location location, DefaultCallback<Boolean> callback);

    void getLocation(String athleteId, String raceId, DefaultCallback<Location> callback);

    /**
     * Takes a race and an athlete, while invalidateAthletes takes no arguments.
     */
    void invalidateAthlete(String race, String athleteId);

    void invalidateAthletes();
}
