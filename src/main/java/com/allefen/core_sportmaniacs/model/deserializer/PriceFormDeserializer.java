/*
 * Maps each price shape onto PriceForm(amount, currency). currency is left null unless the object
 * form names one.
 */
package com.allefen.core_sportmaniacs.model.deserializer;

import com.allefen.core_sportmaniacs.model.inscription.PriceForm;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * A price comes as a number ({@code 15}), as a text ({@code "8.50"}) or as an object
 * ({@code {"amount":4,"currency":"EUR"}}).
 */
public class PriceFormDeserializer implements JsonDeserializer<PriceForm> {

    @Override
    public PriceForm deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsDouble also parses numeric text, so "8.50" gives 8.5 and 15 gives 15.0, both with
        // no currency.
        if (json.isJsonPrimitive()) {
            return new PriceForm(json.getAsDouble(), null);
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement currency = object.get("currency");
        // amount is required here. A missing or null currency stays null, so {"amount":4} gives
        // 4.0 with no currency.
        return new PriceForm(object.get("amount").getAsDouble(), currency == null || currency.isJsonNull() ? null : currency.getAsString());
    }
}
