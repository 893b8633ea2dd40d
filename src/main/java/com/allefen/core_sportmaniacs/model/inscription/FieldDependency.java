package com.allefen.core_sportmaniacs.model.inscription;

import java.util.List;

/**
 * A field shown only when another field has a value: any value when {@code values} is null,
 * else one of them.
 */
public class FieldDependency {

    private final String field;
    /**
     * Null means any value; an empty list, as from "value":[], leaves none to match.
     */
    private final List<String> values;

    public FieldDependency(String field, List<String> values) {
        this.field = field;
        this.values = values;
    }

    public String getField() {
        return field;
    }

    public List<String> getValues() {
        return values;
    }
}
