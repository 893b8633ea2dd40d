/*
 * Holds only the store and forwards each request to it, wrapping the callback in ui(...).
 * DefaultServiceFactory gives it the same store instance that AthleteService uses.
 */
package com.allefen.core_copernico.service.athlete;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.athlete.IAthleteDataStore;
import com.allefen.core_copernico.model.Location;

import static com.allefen.core_commons.base.dao.api.MainThreadCallback.ui;

/**
 * The last GPS position an athlete shared; answers on the main thread.
 */
public class AthleteLocationService {

    private final IAthleteDataStore store;

    public AthleteLocationService(IAthleteDataStore store) {
        this.store = store;
    }

    public void getLocation(String athleteId, String race, DefaultCallback<Location> callback) {
        // The arguments go athleteId first and race second, the reverse of
        // AthleteService.getAthlete.
        store.getLocation(athleteId, race, ui(callback));
    }
}
