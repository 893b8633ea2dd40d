package com.allefen.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app-profile API (prefix "profiles"): {@code GET <package>} answers the app's
 * profile (minimum version code, per-race assets) with each splash made an absolute URL, and
 * {@code GET <package>/splash/<race>} a plain image in the race's main colour.
 */
public class ProfileApi implements StandInServer.Api {

    private final StandInServer server;
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();

    public ProfileApi(StandInServer server) {
        this.server = server;
        for (JsonElement profile : server.seed().getAsJsonArray("profiles")) {
            profiles.put(profile.getAsJsonObject().get("package").getAsString(), profile.getAsJsonObject());
        }
    }

    @Override
    public StandInServer.Answer handle(StandInServer.Call call) throws Exception {
        JsonObject profile = profiles.get(call.segment(0));
        if (!"GET".equals(call.method) || profile == null) return null;
        if (call.path.size() == 1) return StandInServer.Answer.ok(withSplashUrls(profile, call.segment(0)));
        if (call.path.size() == 3 && "splash".equals(call.segment(1))) {
            for (JsonElement assets : profile.getAsJsonArray("appAssets")) {
                JsonObject race = assets.getAsJsonObject();
                if (call.segment(2).equals(race.get("race_id").getAsString())) return splash(race);
            }
        }
        return null;
    }

    private JsonObject withSplashUrls(JsonObject profile, String appPackage) {
        JsonObject answer = profile.deepCopy();
        for (JsonElement assets : answer.getAsJsonArray("appAssets")) {
            JsonObject race = assets.getAsJsonObject();
            if (race.has("splash")) {
                race.addProperty("splash", server.baseUrl("profiles") + appPackage + "/" + race.get("splash").getAsString());
            }
        }
        return answer;
    }

    private static StandInServer.Answer splash(JsonObject race) throws Exception {
        String colour = race.has("mainColor") ? race.get("mainColor").getAsString() : race.get("primaryColor").getAsString();
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color((int) Long.parseLong(colour.substring(colour.length() - 6), 16)));
        g.fillRect(0, 0, 90, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Answer(200, out.toByteArray(), "image/png");
    }
}
