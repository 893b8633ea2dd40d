/*
 * Declares race lookups: lists by group, one race by id, the full list, and an event's RaceInfo.
 * Each callback method has a partner that takes the value directly: postRacesListByGroup for the
 * group list, ...Bounced for the others.
 */
package com.allefen.core_sportmaniacs.datastore.race;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_sportmaniacs.model.race.RaceGroupResponse;
import com.allefen.core_sportmaniacs.model.race.RacePrefetchResponse;
import com.allefen.core_sportmaniacs.model.race.RaceResponse;

public interface IRaceDataStore {
    void postRacesListByGroup(String group, RaceGroupResponse value);
    void getRacesListByGroup(String group, String lang, DefaultCallback<RaceGroupResponse> callback);
    void getRace(String id, String lang, DefaultCallback<RaceResponse> callback);
    void getRaceBounced(String id, RaceResponse payload);
    void invalidateAnyCache();
    /**
     * Unlike the group, race and event calls, this one takes no language.
     */
    void getRacesList(DefaultCallback<RacePrefetchResponse> callback);
    void getRacesListBounced(RacePrefetchResponse payload);
    void getEventInfo(String eventId, String lang, DefaultCallback<RaceInfo> callback);
    void getEventInfoBounced(String eventId, RaceInfo value);
}
