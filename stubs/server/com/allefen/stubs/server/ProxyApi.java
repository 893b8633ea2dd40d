package com.allefen.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the race app-config API: {@code GET groups/{group}/races/{race}} answers the race
 * (by slug or id) of the seed's race group with its app config.
 */
public class ProxyApi implements StandInServer.Api {

    private final JsonObject seed;

    public ProxyApi(StandInServer server) {
        seed = server.seed();
    }

    @Override
    public StandInServer.Answer handle(StandInServer.Call call) {
        if (!"GET".equals(call.method) || call.path.size() != 4
                || !"groups".equals(call.segment(0)) || !"races".equals(call.segment(2))) {
            return null;
        }
        if (!seed.get("group").getAsString().equals(call.segment(1))) {
            return StandInServer.Answer.notFound();
        }
        for (JsonElement element : seed.getAsJsonArray("races")) {
            JsonObject race = element.getAsJsonObject();
            if (call.segment(3).equals(race.get("slug").getAsString()) || call.segment(3).equals(race.get("id").getAsString())) {
                JsonObject info = new JsonObject();
                info.add("slug", race.get("slug"));
                info.add("name", race.get("name"));
                info.addProperty("validatePhotos", race.has("validatePhotos") && race.get("validatePhotos").getAsBoolean());
                JsonObject data = new JsonObject();
                data.add("race", info);
                data.add("app_config", race.get("app_config"));
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "ok");
                answer.add("data", data);
                return StandInServer.Answer.ok(answer);
            }
        }
        return StandInServer.Answer.notFound();
    }
}
