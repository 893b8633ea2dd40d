/*
 * Declares the inscription calls: fetch an event's form, validate or price a HashMap of string
 * values, and apply those values to an event.
 */
package com.allefen.core_sportmaniacs.datastore.inscription;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.model.inscription.ApplyResponse;
import com.allefen.core_sportmaniacs.model.inscription.FormResponse;
import com.allefen.core_sportmaniacs.model.inscription.PriceDataResponse;

import java.util.HashMap;

public interface IInscriptionDataStore {
    void getForm(String eventId, DefaultCallback<FormResponse> callback);
    void validateForm(HashMap<String, String> values, DefaultCallback<PriceDataResponse> callback);
    /**
     * Unlike the other overload, this one takes a group and a raw DefaultCallback, so the
     * signature does not fix the answer type.
     */
    void validateForm(HashMap<String, String> values, String group, DefaultCallback callback);
    void getPrice(HashMap<String, String> values, DefaultCallback<PriceDataResponse> callback);
    void applyForm(String eventId, HashMap<String, String> values, DefaultCallback<ApplyResponse> callback);
}
