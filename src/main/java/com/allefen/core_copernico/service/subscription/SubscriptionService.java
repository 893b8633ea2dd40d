/*
 * Creates a subscription for a race, reads it for one event, and adds or removes a single followed
 * athlete. Each of these forwards to the subscription data store with a ui-wrapped callback.
 * createArrayOfFollowingIds works locally and needs no store.
 */
package com.allefen.core_copernico.service.subscription;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionPostResponse;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;
import com.allefen.core_copernico.datastore.subscription.ISubscriptionDataStore;
import com.allefen.core_copernico.model.DataAthlete;

import java.util.ArrayList;

import static com.allefen.core_commons.base.dao.api.MainThreadCallback.ui;

/**
 * The device's subscription: the athletes it follows in a race. Answers on the main thread.
 */
public class SubscriptionService {

    private final ISubscriptionDataStore store;

    public SubscriptionService(ISubscriptionDataStore store) {
        this.store = store;
    }

    public void postSubscription(String race, DefaultCallback<SubscriptionPostResponse> callback) {
        store.postSubscription(race, ui(callback));
    }

    public void getSubscription(String race, String event, String subscriptionId, DefaultCallback<SubscriptionResponse> callback) {
        store.getSubscription(race, event, subscriptionId, ui(callback));
    }

    /**
     * Adding and removing both carry the push token, app name and language along with the athlete
     * id, and both answer a SubscriptionResponse.
     */
    public void putAthleteToSubscription(String race, String subscriptionId, String athleteId, String token, String appName, String lang, DefaultCallback<SubscriptionResponse> callback) {
        store.putAthleteToSubscription(race, subscriptionId, athleteId, token, appName, lang, ui(callback));
    }

    public void deleteAthleteFromSubscription(String race, String subscriptionId, String athleteId, String token, String appName, String lang, DefaultCallback<SubscriptionResponse> callback) {
        store.deleteAthleteFromSubscription(race, subscriptionId, athleteId, token, appName, lang, ui(callback));
    }

    /**
     * A null list gives an empty list, never null. Ids keep the input order and duplicates stay;
     * for example, athletes a, b, a give [a, b, a].
     */
    public ArrayList<String> createArrayOfFollowingIds(ArrayList<DataAthlete> athletes) {
        ArrayList<String> ids = new ArrayList<>();
        if (athletes != null) {
            for (DataAthlete athlete : athletes) {
                ids.add(athlete.getId());
            }
        }
        return ids;
    }
}
