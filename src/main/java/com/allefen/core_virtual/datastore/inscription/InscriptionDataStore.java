package com.allefen.core_virtual.datastore.inscription;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_virtual.model.inscription.CVGetStorageResponse;
import com.allefen.core_virtual.model.inscription.CVInscription;

import java.util.HashMap;

/**
 * Inscriptions of a runner in a race, looked up by their fields.
 */
public interface InscriptionDataStore {

    /**
     * The disk store answers at once and ignores data; the cloud store answers later, on the main
     * thread.
     */
    void get(String raceId, HashMap<String, String> data, DefaultCallback<CVGetStorageResponse<CVInscription>> callback);

    /**
     * Takes a lookup's answer for the race (null: no inscription); only a store that keeps
     * answers does anything with it.
     */
    void getBounced(String raceId, HashMap<String, String> data, CVGetStorageResponse<CVInscription> value);
}
