package com.allefen.core_commons.base.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One named section of race information; its data is an object or a list, after the section.
 */
public class RaceInfoItem {

    private String name;
    /**
     * Kept as a raw element because its shape depends on the section.
     */
    private JsonElement data;

    public String getName() {
        return name;
    }

    /**
     * Both getters return null, rather than throw, when data is missing or has the other shape.
     */
    public JsonObject getDataAsObject() {
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
    }

    public JsonArray getDataAsArray() {
        return data != null && data.isJsonArray() ? data.getAsJsonArray() : null;
    }
}
