/*
 * Forwards race lookups to an IRaceDataStore: the races of a group, the whole race list, one race
 * by id and one event's info. Each caller's callback is wrapped in a MainThreadCallback, and the
 * service holds only the store, adding no caching or checks of its own.
 */
package com.allefen.core_sportmaniacs.service.race;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_sportmaniacs.datastore.race.IRaceDataStore;
import com.allefen.core_sportmaniacs.model.race.RaceGroupResponse;
import com.allefen.core_sportmaniacs.model.race.RacePrefetchResponse;
import com.allefen.core_sportmaniacs.model.race.RaceResponse;
import com.allefen.core_commons.base.dao.api.MainThreadCallback;

public class RaceService {

    private final IRaceDataStore cloud;

    public RaceService(IRaceDataStore cloud) {
        this.cloud = cloud;
    }

    public void getRacesListByGroup(String group, String lang, DefaultCallback<RaceGroupResponse> callback) {
        cloud.getRacesListByGroup(group, lang, new MainThreadCallback<>(callback));
    }

    /**
     * Unlike the other calls it takes neither a language nor an id, and it answers a
     * RacePrefetchResponse rather than a single race.
     */
    public void getRacesList(DefaultCallback<RacePrefetchResponse> callback) {
        cloud.getRacesList(new MainThreadCallback<>(callback));
    }

    public void getRace(String id, String lang, DefaultCallback<RaceResponse> callback) {
        cloud.getRace(id, lang, new MainThreadCallback<>(callback));
    }

    public void getEventInfo(String eventId, String lang, DefaultCallback<RaceInfo> callback) {
        cloud.getEventInfo(eventId, lang, new MainThreadCallback<>(callback));
    }
}
