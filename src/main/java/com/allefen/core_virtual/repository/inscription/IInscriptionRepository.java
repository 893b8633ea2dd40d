package com.allefen.core_virtual.repository.inscription;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_virtual.model.inscription.CVGetStorageResponse;
import com.allefen.core_virtual.model.inscription.CVInscription;

import java.util.HashMap;

/**
 * A runner's inscription in a virtual race: looked up by its fields, and kept on the device.
 */
public interface IInscriptionRepository {

    /**
     * The answer comes back through the callback, wrapped in CVGetStorageResponse.
     */
    void get(String raceId, HashMap<String, String> inscription_data, DefaultCallback<CVGetStorageResponse<CVInscription>> callback);

    void getLocalInscription(String raceId, DefaultCallback<CVInscription> callback);

    /**
     * Returns nothing, so a caller cannot learn whether storing worked.
     */
    void putLocalInscription(String raceId, CVInscription inscription);
}
