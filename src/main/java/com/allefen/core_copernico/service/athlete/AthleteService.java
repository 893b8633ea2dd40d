/*
 * A thin layer over IAthleteDataStore. Each method that takes a callback passes its arguments
 * unchanged to the store method of the same name, wrapping the callback with ui(...), and adds no
 * checks or logic of its own. The two invalidate methods are the only ones without a callback;
 * they call the store's invalidate methods directly and return at once.
 */
package com.allefen.core_copernico.service.athlete;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.athlete.IAthleteDataStore;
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

import static com.allefen.core_commons.base.dao.api.MainThreadCallback.ui;

/**
 * Athletes of a race: live records, cards, inscription lookups and safety reports; answers on the
 * main thread.
 */
public class AthleteService {

    /**
     * DefaultServiceFactory shares this store with AthleteLocationService, and MapService reads
     * athletes through this service.
     */
    private final IAthleteDataStore store;

    public AthleteService(IAthleteDataStore store) {
        this.store = store;
    }

    /**
     * MapService calls this to get the distance covered by a followed athlete.
     */
    public void getAthlete(String race, String athleteId, DefaultCallback<Athlete> callback) {
        store.getAthlete(race, athleteId, ui(callback));
    }

    public void getAthletes(String race, DefaultCallback<AthletesResponse> callback) {
        store.getAthletes(race, ui(callback));
    }

    /**
     * The arguments go athleteId before race, unlike getAthlete.
     */
    public void getAthleteCard(String athleteId, String race, DefaultCallback<AthleteCardResponse> callback) {
        store.getAthleteCard(athleteId, race, ui(callback));
    }

    /**
     * Finds the athlete by chip rather than by id, and answers with a Long in data.
     */
    public void getAthleteDistanceByChip(String race, String chip, DefaultCallback<AthleteDistance> callback) {
        store.getAthleteDistanceByChip(race, chip, ui(callback));
    }

    public void getTimes(String race, String athleteId, String event, DefaultCallback<HashMap<String, Time>> callback) {
        store.getTimes(race, athleteId, event, ui(callback));
    }

    public void getRanking(String race, String athleteId, String event, DefaultCallback<HashMap<String, Ranking>> callback) {
        store.getRanking(race, athleteId, event, ui(callback));
    }

    public void getInscriptionAthletes(String race, String userId, DefaultCallback<AthletesResponse> callback) {
        store.getInscriptionAthletes(race, userId, ui(callback));
    }

    public void getInscriptionAthleteBirthday(String race, String dorsal, String birthday, DefaultCallback<AthletesResponse> callback) {
        store.getInscriptionAthleteBirthday(race, dorsal, birthday, ui(callback));
    }

    /**
     * Sends a whole DataAthlete and answers with an id string.
     */
    public void getInscriptionAthleteId(String race, DataAthlete dataAthlete, DefaultCallback<AthleteIdResponse> callback) {
        store.getInscriptionAthleteId(race, dataAthlete, ui(callback));
    }

    public void postAthlete(String athleteId, String userId, String race, DefaultCallback<AthletePostResponse> callback) {
        store.postAthlete(athleteId, userId, race, ui(callback));
    }

    /**
     * The athlete is named by id here, while postEmergency and postRetired name the athlete by
     * dorsal.
     */
    public void postLocation(String athleteId, String race, Location location, DefaultCallback<Boolean> callback) {
        store.postLocation(athleteId, race, location, ui(callback));
    }

    /**
     * Carries the athlete's dorsal and a Location, and answers with a String.
     */
    public void postEmergency(String race, String dorsal, Location location, DefaultCallback<String> callback) {
        store.postEmergency(race, dorsal, location, ui(callback));
    }

    public void postRetired(String race, String dorsal, DefaultCallback<String> callback) {
        store.postRetired(race, dorsal, ui(callback));
    }

    /**
     * Takes no race or id, so nothing narrows it; it calls the store's invalidateAthletes.
     */
    public void invalidateAnyCache() {
        store.invalidateAthletes();
    }

    /**
     * The narrower form, for one athlete of one race.
     */
    public void invalidateAthleteCache(String race, String athleteId) {
        store.invalidateAthlete(race, athleteId);
    }
}
