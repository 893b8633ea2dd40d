package com.allefen.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the virtual-race API, for the seed's virtual races:
 * <ul>
 * <li>{@code POST races/{race}/payloads}: keeps the runner's tracking payload, giving it an athlete
 * id on its first post, and answers it;</li>
 * <li>{@code POST races/{race}/athletes/{athlete}/gpx}: keeps the GPX track of a runner who has
 * posted a payload, and answers {@code true}.</li>
 * </ul>
 */
public class VirtualApi implements StandInServer.Api {

    /** Posted payloads and tracks, by "race/athlete". */
    public final Map<String, JsonObject> payloads = new ConcurrentHashMap<>();
    public final Map<String, String> tracks = new ConcurrentHashMap<>();

    private final JsonObject seed;
    private final AtomicInteger athletes = new AtomicInteger();

    public VirtualApi(StandInServer server) {
        seed = server.seed();
    }

    static JsonObject virtualRace(JsonObject seed, String id) {
        for (JsonElement element : seed.getAsJsonArray("virtual_races")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    public StandInServer.Answer handle(StandInServer.Call call) {
        if (!"POST".equals(call.method) || !"races".equals(call.segment(0))) {
            return null;
        }
        String race = call.segment(1);
        if (virtualRace(seed, race) == null) {
            return StandInServer.Answer.notFound();
        }
        if (call.path.size() == 3 && "payloads".equals(call.segment(2))) {
            JsonObject payload = call.json().getAsJsonObject();
            JsonElement athlete = payload.get("athleteId");
            if (athlete == null || athlete.isJsonNull() || athlete.getAsString().isEmpty()) {
                payload.addProperty("athleteId", "va" + athletes.incrementAndGet());
            }
            payloads.put(race + "/" + payload.get("athleteId").getAsString(), payload);
            return StandInServer.Answer.ok(payload);
        }
        if (call.path.size() == 5 && "athletes".equals(call.segment(2)) && "gpx".equals(call.segment(4))) {
            String key = race + "/" + call.segment(3);
            if (!payloads.containsKey(key)) {
                return StandInServer.Answer.notFound();
            }
            tracks.put(key, call.text());
            return StandInServer.Answer.ok(true);
        }
        return null;
    }
}
