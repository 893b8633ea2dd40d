/*
 * Turns both JSON shapes of a dependency into one FieldDependency(field, values).
 */
package com.allefen.core_sportmaniacs.model.deserializer;

import com.allefen.core_sportmaniacs.model.inscription.FieldDependency;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A dependency comes as the other field's name ({@code "tshirt"}) or as an object whose value is
 * one value or a list ({@code {"field":"tshirt","value":"yes"}}).
 */
public class FieldDependencyDeserializer implements JsonDeserializer<FieldDependency> {

    @Override
    public FieldDependency deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A bare primitive such as "tshirt" gives field tshirt and values null.
        if (json.isJsonPrimitive()) {
            return new FieldDependency(json.getAsString(), null);
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement value = object.get("value");
        List<String> values = null;
        // A missing or JSON-null value also leaves values null. An empty array gives an empty
        // list, not null.
        if (value != null && !value.isJsonNull()) {
            values = new ArrayList<>();
            if (value.isJsonArray()) {
                // Items are read as strings, so numbers become their text: [1,2] gives ["1","2"].
                for (JsonElement item : value.getAsJsonArray()) values.add(item.getAsString());
            } else {
                // A single value becomes a one-item list: "yes" gives [yes].
                values.add(value.getAsString());
            }
        }
        // field is required in the object form. Without it, get returns null and this call fails.
        return new FieldDependency(object.get("field").getAsString(), values);
    }
}
