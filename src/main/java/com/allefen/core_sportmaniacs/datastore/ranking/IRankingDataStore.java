/*
 * Declares ranking lookups per event and language in three forms, get, getSummary and getFull, all
 * answering RankingResponse. Each has a Bounced twin taking the payload. getLastModification has
 * no twin, and invalidateAll takes no key.
 */
package com.allefen.core_sportmaniacs.datastore.ranking;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.model.ranking.RankingModificationResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingResponse;

public interface IRankingDataStore {
    void get(String event, String lang, DefaultCallback<RankingResponse> callback);
    void getBounced(String event, String lang, RankingResponse payload);
    void invalidateAll();
    void getSummary(String event, String lang, DefaultCallback<RankingResponse> callback);
    void getSummaryBounced(String event, String lang, RankingResponse payload);
    void getFull(String event, String lang, DefaultCallback<RankingResponse> callback);
    void getFullBounced(String event, String lang, RankingResponse payload);
    void getLastModification(String event, String lang, DefaultCallback<RankingModificationResponse> callback);
}
