package com.allefen.core_proxy.service.race;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_proxy.model.race.CVAppRaceResponse;

/**
 * The race app-config API.
 */
public interface CVRaceService {

    /**
     * The race and its app config in the given language; answered on the main thread.
     */
    void getRace(String race, String lang, DefaultCallback<CVAppRaceResponse> callback);
}
