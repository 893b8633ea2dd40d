package com.allefen.stubs.server;

import com.allefen.stubs.server.StandInServer.Answer;
import com.allefen.stubs.server.StandInServer.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the results and accounts API (the app's core_sportmaniacs client): races and
 * events, rankings and athletes computed from the seed athletes' split times, clubs, photos
 * (uploads kept in memory), the inscription form with its computed price, and accounts with
 * session tokens. Answers are {@code {"status":...,"data":...}}.
 */
public class ResultsApi implements StandInServer.Api {

    public static final String PREFIX = "results";

    private final StandInServer server;
    private final JsonObject seed;
    private final JsonArray users;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int counter;

    public ResultsApi(StandInServer server) {
        this.server = server;
        seed = server.seed().deepCopy();
        users = seed.getAsJsonArray("users");
    }

    @Override
    public synchronized Answer handle(Call call) {
        String head = call.segment(0);
        boolean get = "GET".equals(call.method);
        if ("services".equals(head)) {
            return services(call.segment(1) + "/" + call.segment(2), call);
        } else if ("user".equals(head)) {
            return user(call);
        } else if ("userphotos".equals(head)) {
            return get ? photos(call.query) : upload(call);
        } else if ("inscription".equals(head)) {
            return inscription(call.segment(1), call, true);
        } else if (!get) {
            return null;
        } else if ("apps".equals(head)) {
            return seed.get("group").getAsString().equals(call.segment(1)) ? ok(raceList()) : Answer.notFound();
        } else if ("races".equals(head)) {
            JsonObject race = race(call.segment(1));
            return call.segment(1) == null ? ok(raceList()) : race == null ? Answer.notFound() : ok(raceJson(race));
        } else if ("events".equals(head)) {
            return eventInfo(event(call.segment(1)));
        } else if ("athletes".equals(head)) {
            return athlete(event(call.query.get("event")), call.query.get("dorsal"));
        } else if ("clubs".equals(head)) {
            return ok(clubs());
        } else if ("photos".equals(head)) {
            return image(call.segment(1));
        }
        return null;
    }

    private Answer services(String what, Call call) {
        JsonObject[] event = event(call.query.get("event"));
        switch (what) {
            case "rankings/all":
                return ranking(event, "true".equals(call.query.get("shortRanking")) ? 10 : Integer.MAX_VALUE);
            case "rankings/summary":
                return ranking(event, 3);
            case "rankings/lastModification":
                return lastModification(event);
            case "rankings/athletes":
                JsonObject race = race(call.query.get("slug"));
                return race == null ? Answer.notFound() : ok(race.get("athletes"));
            case "inscription/form":
            case "inscription/validation":
                return inscription(call.segment(3), call, false);
            case "user/recoveryPassword":
                return byEmail(field(call.json().getAsJsonObject(), "email")) == null ? Answer.notFound() : ok(JsonNull.INSTANCE);
            case "user/validateToken":
                String token = field(call.json().getAsJsonObject(), "token");
                JsonObject user = token == null ? null : sessions.get(token);
                return user == null ? Answer.error(401, "invalid token") : ok(userJson(user, token));
            case "user/changePassword":
                return changePassword(call);
            default:
                return null;
        }
    }

    // Races and events

    private JsonArray raceList() {
        JsonArray list = new JsonArray();
        for (JsonElement race : seed.getAsJsonArray("races")) list.add(raceJson(race.getAsJsonObject()));
        return list;
    }

    /** A race with its events, each telling whether it has results yet. */
    private JsonObject raceJson(JsonObject race) {
        JsonObject copy = race.deepCopy();
        copy.remove("athletes");
        copy.remove("photos");
        for (JsonElement e : copy.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            event.remove("inscription");
            event.addProperty("ranking", ranked(new JsonObject[]{race, event}).stream().anyMatch(a -> a.has("pos")));
        }
        return copy;
    }

    private JsonObject race(String key) {
        for (JsonElement e : seed.getAsJsonArray("races")) {
            JsonObject race = e.getAsJsonObject();
            if (race.get("id").getAsString().equals(key) || race.get("slug").getAsString().equals(key)) return race;
        }
        return null;
    }

    /** The race and the event named by id or slug, or null. */
    private JsonObject[] event(String key) {
        for (JsonElement r : seed.getAsJsonArray("races")) {
            for (JsonElement e : r.getAsJsonObject().getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                if (event.get("id").getAsString().equals(key) || event.get("slug").getAsString().equals(key)) {
                    return new JsonObject[]{r.getAsJsonObject(), event};
                }
            }
        }
        return null;
    }

    /** The sections the race-information widgets show: the route map and the start wave. */
    private Answer eventInfo(JsonObject[] re) {
        if (re == null) return Answer.notFound();
        JsonObject event = re[1];
        JsonArray coordinates = new JsonArray();
        for (JsonElement point : event.getAsJsonArray("route")) {
            JsonObject latLng = new JsonObject();
            latLng.add("lat", point.getAsJsonArray().get(0));
            latLng.add("lng", point.getAsJsonArray().get(1));
            coordinates.add(latLng);
        }
        JsonObject wave = new JsonObject();
        wave.add("name", event.get("name"));
        wave.addProperty("utc_date", event.get("start").getAsString().replace("Z", ".000"));
        JsonArray waves = new JsonArray();
        waves.add(wave);
        JsonObject wavesData = new JsonObject();
        wavesData.add("waves", waves);
        wavesData.add("location", re[0].get("location"));
        wavesData.addProperty("moreInfo", event.get("distance").getAsInt() / 1000 + " km");
        JsonObject mapData = new JsonObject();
        mapData.add("coordenates", coordinates);
        JsonArray sections = new JsonArray();
        sections.add(section("map", mapData));
        sections.add(section("waves", wavesData));
        return ok(sections);
    }

    private static JsonObject section(String name, JsonObject data) {
        JsonObject section = new JsonObject();
        section.addProperty("name", name);
        section.add("data", data);
        return section;
    }

    // Rankings and athletes

    /**
     * The event's athletes, finishers first by finish time (the last split) with their overall,
     * gender and category positions, then those still running.
     */
    private List<JsonObject> ranked(JsonObject[] re) {
        JsonArray splits = re[1].getAsJsonArray("splits");
        String finish = splits.get(splits.size() - 1).getAsJsonObject().get("name").getAsString();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : re[0].getAsJsonArray("athletes")) {
            JsonObject athlete = e.getAsJsonObject().deepCopy();
            if (!athlete.get("event").getAsString().equals(re[1].get("slug").getAsString())) continue;
            JsonElement time = athlete.getAsJsonObject("times").get(finish);
            if (time != null) athlete.add("time", time);
            list.add(athlete);
        }
        list.sort(Comparator.comparingLong(a -> a.has("time") ? a.get("time").getAsLong() : Long.MAX_VALUE));
        Map<String, Integer> counters = new HashMap<>();
        for (JsonObject athlete : list) {
            if (!athlete.has("time")) break;
            athlete.addProperty("pos", counters.merge("", 1, Integer::sum));
            athlete.addProperty("genderPos", counters.merge("g" + athlete.get("gender").getAsString(), 1, Integer::sum));
            athlete.addProperty("categoryPos", counters.merge("c" + athlete.get("category").getAsString(), 1, Integer::sum));
        }
        return list;
    }

    /** The categories ("General", each gender, each age category) with their first finishers. */
    private Answer ranking(JsonObject[] re, int limit) {
        if (re == null) return Answer.notFound();
        Map<String, JsonArray> categories = new LinkedHashMap<>();
        categories.put("General", new JsonArray());
        for (JsonObject athlete : ranked(re)) {
            if (!athlete.has("pos")) continue;
            for (String value : new String[]{"General", athlete.get("gender").getAsString(), athlete.get("category").getAsString()}) {
                JsonArray athletes = categories.computeIfAbsent(value, k -> new JsonArray());
                if (athletes.size() < limit) athletes.add(athlete);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> category : categories.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("value", category.getKey());
            item.add("athletes", category.getValue());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("categories", list);
        return ok(data);
    }

    /** The time of the latest split passed: the event's start plus the largest split time. */
    private Answer lastModification(JsonObject[] re) {
        if (re == null) return Answer.notFound();
        long latest = 0;
        for (JsonObject athlete : ranked(re)) {
            for (Map.Entry<String, JsonElement> time : athlete.getAsJsonObject("times").entrySet()) {
                latest = Math.max(latest, time.getValue().getAsLong());
            }
        }
        return ok(new JsonPrimitive(Instant.parse(re[1].get("start").getAsString()).toEpochMilli() + latest));
    }

    private Answer athlete(JsonObject[] re, String dorsal) {
        if (re != null) {
            for (JsonObject athlete : ranked(re)) {
                if (athlete.get("dorsal").getAsString().equals(dorsal)) return ok(athlete);
            }
        }
        return Answer.notFound();
    }

    private JsonArray clubs() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement race : seed.getAsJsonArray("races")) {
            for (JsonElement athlete : race.getAsJsonObject().getAsJsonArray("athletes")) {
                counts.merge(athlete.getAsJsonObject().get("club").getAsString(), 1, Integer::sum);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> club : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", club.getKey());
            item.addProperty("athletes", club.getValue());
            list.add(item);
        }
        return list;
    }

    // Photos

    /** The race's photos, those of one athlete when a dorsal is given. */
    private Answer photos(Map<String, String> query) {
        JsonObject race = race(query.get("idRace"));
        if (race == null) return Answer.notFound();
        String dorsal = query.get("dorsal");
        JsonArray photos = new JsonArray();
        for (JsonElement e : race.getAsJsonArray("photos")) {
            JsonObject photo = e.getAsJsonObject();
            if (dorsal == null || dorsal.equals(field(photo, "athlete"))) photos.add(photoJson(server, photo));
        }
        JsonObject data = new JsonObject();
        data.add("photos", photos);
        return ok(data);
    }

    static JsonObject photoJson(StandInServer server, JsonObject photo) {
        JsonObject copy = photo.deepCopy();
        copy.addProperty("url", server.baseUrl(PREFIX) + "photos/" + photo.get("id").getAsString());
        return copy;
    }

    /** A race photo joins the race's photos; any other image becomes the user's profile image. */
    private Answer upload(Call call) {
        JsonObject user = sessions.get(call.header("authorization"));
        if (user == null) return Answer.error(401, "authorization required");
        JsonObject body = call.json().getAsJsonObject();
        String image = field(body, "image");
        String id = "up" + (++counter);
        images.put(id, Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1)));
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        if ("race".equals(field(body, "type"))) {
            JsonObject race = race(field(body, "race"));
            if (race == null) return Answer.notFound();
            photo.add("user", user.get("id"));
            photo.add("latitude", body.get("latitude"));
            photo.add("longitude", body.get("longitude"));
            race.getAsJsonArray("photos").add(photo);
        } else {
            JsonObject userPhoto = new JsonObject();
            userPhoto.addProperty("sm", photoJson(server, photo).get("url").getAsString());
            user.add("userPhoto", userPhoto);
        }
        return ok(photoJson(server, photo));
    }

    /** An uploaded image as sent, a seed photo as a plain square of its own colour. */
    private Answer image(String id) {
        byte[] bytes = images.get(id);
        if (bytes == null) {
            BufferedImage square = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = square.getGraphics();
            g.setColor(new Color(id.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(square, "png", out);
            } catch (java.io.IOException e) {
                return Answer.error(500, e.getMessage());
            }
            bytes = out.toByteArray();
        }
        return new Answer(200, bytes, "image/png");
    }

    // Inscription

    /**
     * The form of an event, or the check of the values sent (only the fields of group
     * {@code current} when given) with the price they come to; applying keeps a valid inscription.
     */
    private Answer inscription(String eventId, Call call, boolean apply) {
        if (call.header("x-client") == null) return Answer.error(400, "x-client required");
        boolean form = "GET".equals(call.method);
        Map<String, String> values = form ? new HashMap<>() : formFields(call);
        JsonObject[] re = event(eventId != null ? eventId : values.get("event"));
        if (re == null || !re[1].has("inscription")) return Answer.notFound();
        JsonObject inscription = re[1].getAsJsonObject("inscription");
        if (form) return ok(inscription);
        JsonObject data = price(inscription, values, apply ? null : call.query.get("current"));
        boolean valid = data.getAsJsonObject("errors").size() == 0;
        if (!apply) return Answer.ok(envelope(valid ? "ok" : "error", data));
        if (!valid) return Answer.error(400, "invalid inscription");
        data.addProperty("id", "i" + (++counter));
        return ok(data);
    }

    private static JsonObject price(JsonObject form, Map<String, String> values, String group) {
        double total = amount(form.get("price"));
        JsonObject errors = new JsonObject();
        for (JsonElement e : form.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            if (!dependencyMet(field.get("dependency"), values)) continue;
            String name = field.get("name").getAsString();
            String value = values.get(name);
            boolean checked = group == null || group.equals(field(field, "group"));
            if (value == null || value.isEmpty()) {
                if (checked && field.has("required") && field.get("required").getAsBoolean()) errors.addProperty(name, "required");
                continue;
            }
            if (!field.has("options")) continue;
            JsonObject picked = null;
            for (JsonElement option : field.getAsJsonArray("options")) {
                if (value.equals(field(option.getAsJsonObject(), "value"))) picked = option.getAsJsonObject();
            }
            if (picked != null) total += amount(picked.get("price"));
            else if (checked) errors.addProperty(name, "invalid");
        }
        JsonObject price = new JsonObject();
        price.addProperty("amount", total);
        price.add("currency", form.get("currency"));
        JsonObject data = new JsonObject();
        data.add("price", price);
        data.add("errors", errors);
        return data;
    }

    /** A price is a number, a number as text or {"amount":...}. */
    private static double amount(JsonElement price) {
        if (price == null) return 0;
        return price.isJsonObject() ? price.getAsJsonObject().get("amount").getAsDouble() : price.getAsDouble();
    }

    /** A dependency is another field's name (any value) or {"field", "value": one or a list}. */
    private static boolean dependencyMet(JsonElement dependency, Map<String, String> values) {
        if (dependency == null) return true;
        String field = dependency.isJsonPrimitive() ? dependency.getAsString() : field(dependency.getAsJsonObject(), "field");
        String value = values.get(field);
        if (value == null || value.isEmpty()) return false;
        JsonElement wanted = dependency.isJsonObject() ? dependency.getAsJsonObject().get("value") : null;
        if (wanted == null) return true;
        return wanted.isJsonArray() ? wanted.getAsJsonArray().contains(new JsonPrimitive(value)) : wanted.getAsString().equals(value);
    }

    /** The text parts of a multipart/form-data body. */
    private static Map<String, String> formFields(Call call) {
        String type = call.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> values = new LinkedHashMap<>();
        for (String part : call.text().split(Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            if (name < 0) continue;
            String value = part.substring(part.indexOf("\r\n\r\n") + 4);
            values.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return values;
    }

    // Accounts

    /** Login (user/login), register (POST user) and profile update (PUT user, by session token). */
    private Answer user(Call call) {
        JsonObject body = call.json().getAsJsonObject();
        String email = field(body, "email");
        if ("login".equals(call.segment(1))) {
            JsonObject user = byEmail(email);
            if (user == null || !user.get("password").getAsString().equals(field(body, "password"))) {
                return Answer.error(401, "wrong email or password");
            }
            return ok(userJson(user, session(user)));
        }
        if ("POST".equals(call.method)) {
            if (email == null || field(body, "password") == null) return Answer.error(400, "email and password required");
            if (byEmail(email) != null) return Answer.error(409, "email already registered");
            JsonObject user = body.deepCopy();
            user.addProperty("id", "u" + (users.size() + 1));
            users.add(user);
            return ok(userJson(user, session(user)));
        }
        String token = call.header("authorization");
        JsonObject user = sessions.get(token);
        if (user == null) return Answer.error(401, "authorization required");
        for (Map.Entry<String, JsonElement> change : body.entrySet()) {
            if (!List.of("id", "email", "password").contains(change.getKey())) user.add(change.getKey(), change.getValue());
        }
        return ok(userJson(user, token));
    }

    private Answer changePassword(Call call) {
        JsonObject user = sessions.get(call.header("authorization"));
        if (user == null) return Answer.error(401, "authorization required");
        JsonObject body = call.json().getAsJsonObject();
        if (!user.get("password").getAsString().equals(field(body, "oldPassword"))) return Answer.error(400, "wrong password");
        user.add("password", body.get("newPassword"));
        return ok(new JsonPrimitive("password changed"));
    }

    private JsonObject byEmail(String email) {
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get("email").getAsString().equals(email)) return user.getAsJsonObject();
        }
        return null;
    }

    private String session(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    private static JsonObject userJson(JsonObject user, String token) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.addProperty("token", token);
        if (!copy.has("userPhoto")) copy.add("userPhoto", new JsonObject());
        return copy;
    }

    // Helpers

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject envelope(String status, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("data", data);
        return answer;
    }

    private static Answer ok(JsonElement data) {
        return Answer.ok(envelope("ok", data));
    }
}
