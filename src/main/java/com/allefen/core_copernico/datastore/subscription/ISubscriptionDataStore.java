/*
 * Declares asynchronous subscription calls for a race: reading, creating and deleting a
 * subscription, and adding or removing an athlete, each answer going to a DefaultCallback.
 * invalidateCache takes no arguments and no callback, so it drops whatever the implementation
 * holds for every race at once.
 */
package com.allefen.core_copernico.datastore.subscription;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionPostResponse;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;

public interface ISubscriptionDataStore {

    void invalidateCache();

    void getSubscription(String race, String event, String subscriptionId, DefaultCallback<SubscriptionResponse> callback);

    void postSubscription(String race, DefaultCallback<SubscriptionPostResponse> callback);

    /**
     * Answers through a raw DefaultCallback, so no response type is fixed for the caller.
     */
    void postSubscription(String race, String event, String subscriptionId, SubscriptionResponse value, DefaultCallback callback);

    /**
     * Takes a whole SubscriptionResponse as well as the ids, and also answers through a raw
     * DefaultCallback.
     */
    void putAthleteToSubscriptionBounded(String race, String subscriptionId, String athleteId, String token, String lang, SubscriptionResponse bouncedValue, DefaultCallback callback);

    void putAthleteToSubscription(String race, String subscriptionId, String athleteId, String token, String app_name, String lang, DefaultCallback<SubscriptionResponse> callback);

    void deleteSubscription(String race, String subscriptionId, DefaultCallback<SubscriptionResponse> callback);

    void deleteAthleteFromSubscription(String race, String subscriptionId, String athleteId, String token, String app_name, String lang, DefaultCallback<SubscriptionResponse> callback);
}
