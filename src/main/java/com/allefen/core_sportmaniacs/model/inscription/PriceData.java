package com.allefen.core_sportmaniacs.model.inscription;

import java.util.Map;

/**
 * The price of the values sent and the fields found wrong; once applied, the inscription's id.
 */
public class PriceData {

    private PriceForm price;
    /**
     * Keyed by field name, one message per wrong field.
     */
    private Map<String, String> errors;
    private String id;

    public PriceForm getPrice() {
        return price;
    }

    public Map<String, String> getErrors() {
        return errors;
    }

    public String getId() {
        return id;
    }
}
