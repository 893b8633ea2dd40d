/*
 * Forwards four ranking queries for an event, each with a language, to an IRankingDataStore,
 * wrapping the caller's callback in a MainThreadCallback. get, getFull and getSummary all answer a
 * RankingResponse and differ only in the store method they call, while getLastModification answers
 * a RankingModificationResponse.
 */
package com.allefen.core_sportmaniacs.service.ranking;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.datastore.ranking.IRankingDataStore;
import com.allefen.core_sportmaniacs.model.ranking.RankingModificationResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingResponse;
import com.allefen.core_commons.base.dao.api.MainThreadCallback;

public class RankingService {

    /**
     * The only state, set once in the constructor and shared by all four calls.
     */
    private final IRankingDataStore cloud;

    public RankingService(IRankingDataStore cloud) {
        this.cloud = cloud;
    }

    /** The short ranking: the first athletes of each category. */
    public void get(String event, String lang, DefaultCallback<RankingResponse> callback) {
        cloud.get(event, lang, new MainThreadCallback<>(callback));
    }

    public void getFull(String event, String lang, DefaultCallback<RankingResponse> callback) {
        cloud.getFull(event, lang, new MainThreadCallback<>(callback));
    }

    /** The categories of the event with their podiums. */
    public void getSummary(String event, String lang, DefaultCallback<RankingResponse> callback) {
        cloud.getSummary(event, lang, new MainThreadCallback<>(callback));
    }

    public void getLastModification(String event, String lang, DefaultCallback<RankingModificationResponse> callback) {
        cloud.getLastModification(event, lang, new MainThreadCallback<>(callback));
    }
}
