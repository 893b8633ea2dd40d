/*
 * Forwards the inscription steps for an event (fetching its form, validating the entered values
 * whole or by group, pricing them and applying) to an IInscriptionDataStore. Each call wraps the
 * caller's callback in a MainThreadCallback and returns at once, and the answer arrives later
 * through that wrapper. The service keeps no state beyond the store it was given.
 */
package com.allefen.core_sportmaniacs.service.inscription;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.datastore.inscription.IInscriptionDataStore;
import com.allefen.core_sportmaniacs.model.inscription.ApplyResponse;
import com.allefen.core_sportmaniacs.model.inscription.FormResponse;
import com.allefen.core_sportmaniacs.model.inscription.PriceDataResponse;
import com.allefen.core_commons.base.dao.api.MainThreadCallback;

import java.util.HashMap;

public class InscriptionService {

    private final IInscriptionDataStore cloud;

    public InscriptionService(IInscriptionDataStore cloud) {
        this.cloud = cloud;
    }

    public void getForm(String eventId, DefaultCallback<FormResponse> callback) {
        cloud.getForm(eventId, new MainThreadCallback<>(callback));
    }

    /**
     * Validates every entered value in one call, unlike the overload below that takes a group;
     * both answer with a PriceDataResponse, as getPrice does.
     */
    public void validateForm(HashMap<String, String> values, DefaultCallback<PriceDataResponse> callback) {
        cloud.validateForm(values, new MainThreadCallback<>(callback));
    }

    /** Validates only the fields of one group (a step of the form). */
    public void validateForm(HashMap<String, String> values, String group, DefaultCallback<PriceDataResponse> callback) {
        cloud.validateForm(values, group, new MainThreadCallback<>(callback));
    }

    public void getPrice(HashMap<String, String> values, DefaultCallback<PriceDataResponse> callback) {
        cloud.getPrice(values, new MainThreadCallback<>(callback));
    }

    public void applyForm(String eventId, HashMap<String, String> values, DefaultCallback<ApplyResponse> callback) {
        cloud.applyForm(eventId, values, new MainThreadCallback<>(callback));
    }
}
