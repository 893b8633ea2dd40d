package com.allefen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the storage API's inscription lookup: {@code GET races/{race}/inscriptions?field=value...}
 * answers the inscriptions of a seed virtual race whose fields all match the query (ignoring
 * case), as {@code {result: {code: 1, message: "OK"}, data: [...]}}; a query without fields
 * matches none.
 */
public class StorageApi implements StandInServer.Api {

    private final JsonObject seed;

    public StorageApi(StandInServer server) {
        seed = server.seed();
    }

    @Override
    public StandInServer.Answer handle(StandInServer.Call call) {
        if (!"GET".equals(call.method) || call.path.size() != 3
                || !"races".equals(call.segment(0)) || !"inscriptions".equals(call.segment(2))) {
            return null;
        }
        JsonObject race = VirtualApi.virtualRace(seed, call.segment(1));
        if (race == null) {
            return StandInServer.Answer.notFound();
        }
        JsonArray data = new JsonArray();
        for (JsonElement element : race.getAsJsonArray("inscriptions")) {
            JsonObject inscription = element.getAsJsonObject();
            boolean matches = !call.query.isEmpty();
            for (Map.Entry<String, String> field : call.query.entrySet()) {
                JsonElement value = inscription.get(field.getKey());
                matches &= value != null && value.getAsString().equalsIgnoreCase(field.getValue());
            }
            if (matches) {
                data.add(inscription);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", "OK");
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        answer.add("data", data);
        return StandInServer.Answer.ok(answer);
    }
}
