package com.allefen.stubs.server;

import com.allefen.stubs.server.StandInServer.Answer;
import com.allefen.stubs.server.StandInServer.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for the live-timing API (core_copernico's stores): races, athletes, rankings, leaders,
 * teams, trophies, status, photos, subscriptions, push registrations, locations and safety
 * reports. Every ranking is computed from the athletes' split times (ms since the event start);
 * what is posted is kept in memory. A change to an athlete is pushed on the socket, on the race
 * channel and on the athlete's ("race/id"), with the athlete id as payload.
 */
public class CopernicoApi implements StandInServer.Api {

    private final Map<String, JsonObject> races = new LinkedHashMap<>();
    private final Map<String, List<String>> subscriptions = new HashMap<>();
    private final Set<String> subscriptionIds = new HashSet<>();
    private final Map<String, JsonElement> locations = new HashMap<>();
    private final Map<String, String> links = new HashMap<>();
    public final List<JsonObject> pushRegistrations = new ArrayList<>();
    public final List<JsonObject> emergencies = new ArrayList<>();
    private final CopernicoSocket socket;
    private final StandInServer server;
    private int lastSubscription;

    public CopernicoApi(StandInServer server) {
        this(server, null);
    }

    public CopernicoApi(StandInServer server, CopernicoSocket socket) {
        this.socket = socket;
        this.server = server;
        for (JsonElement race : server.seed().getAsJsonArray("races")) {
            races.put(race.getAsJsonObject().get("slug").getAsString(), race.getAsJsonObject().deepCopy());
        }
    }

    /** Records an athlete passing a split and pushes the change. */
    public synchronized void passing(String race, String athleteId, String split, long ms) {
        athlete(races.get(race), athleteId).getAsJsonObject("times").addProperty(split, ms);
        push(race, athleteId);
    }

    @Override
    public synchronized Answer handle(Call c) {
        if (!"races".equals(c.segment(0))) {
            return null;
        }
        if (c.path.size() == 1) {
            JsonArray list = new JsonArray();
            for (JsonObject race : races.values()) {
                list.add(raceData(race));
            }
            return data(list);
        }
        JsonObject race = races.get(c.segment(1));
        if (race == null) {
            return null;
        }
        String slug = c.segment(1);
        if (c.path.size() == 2) {
            return data(raceData(race));
        }
        JsonObject event = event(race, c.segment(3));
        String resource = c.segment(2);
        switch (resource) {
            case "info":
                JsonObject map = new JsonObject();
                map.addProperty("location", race.get("location").getAsString());
                JsonObject coordinates = new JsonObject();
                coordinates.add("latitude", race.get("latitude"));
                coordinates.add("longitude", race.get("longitude"));
                map.add("coordenates", coordinates);
                JsonObject section = new JsonObject();
                section.addProperty("name", "location");
                section.add("data", map);
                JsonArray info = new JsonArray();
                info.add(section);
                if (race.has("info")) info.addAll(race.getAsJsonArray("info"));
                return data(info);
            case "push":
                pushRegistrations.add(c.json().getAsJsonObject());
                return Answer.ok(status());
            case "athletes":
                if ("list".equals(c.segment(3))) {
                    JsonArray list = new JsonArray();
                    for (JsonElement a : race.getAsJsonArray("athletes")) {
                        list.add(athleteData(race, a.getAsJsonObject(), false));
                    }
                    return data(list);
                }
                JsonObject byChip = find(race, a -> a.get("chip").getAsString().equals(c.segment(4)));
                return byChip == null ? null : data(new JsonPrimitive(Math.round(distance(race, byChip) / 1000)));
            case "athlete":
                return athleteCall(c, race, slug);
            case "select":
                return select(c, race, slug);
            case "search-athlete":
                JsonObject query = c.json().getAsJsonObject();
                JsonObject match = find(race, a -> same(a, query, "dorsal") || same(a, query, "name") && same(a, query, "surname"));
                return match == null ? null : data(match.get("id"));
            case "subscription":
                return subscription(c, race, slug);
            case "photos":
                return photos(c, race);
            default:
                return event == null ? null : eventCall(c, race, event);
        }
    }

    private Answer eventCall(Call c, JsonObject race, JsonObject event) {
        int limit = c.query.containsKey("limit") ? Integer.parseInt(c.query.get("limit")) : Integer.MAX_VALUE;
        switch (c.segment(2)) {
            case "leaders":
                if (c.path.size() == 4) {
                    JsonObject group = new JsonObject();
                    for (String filter : new String[]{"all", "gender:male", "gender:female"}) {
                        group.add(filter.replace("gender:", ""), page(filter(leaders(race, event), filter), 1, limit));
                    }
                    return data(group);
                }
                return data(page(filter(leaders(race, event), c.segment(4)), c));
            case "leaders-counter":
                return count(filter(leaders(race, event), c.segment(4)));
            case "ranking":
                return data(page(filter(ranking(race, event, splitOf(event, c.segment(4))), c.segment(6)), c));
            case "counter":
                return count(filter(ranking(race, event, splitOf(event, c.segment(4))), c.segment(6)));
            case "commentator":
                return data(page(ranking(race, event, c.segment(4)), 1, limit));
            case "teams":
                return data(page(teams(race, event, c.segment(5), c.segment(4)), c));
            case "teams-counter":
                return count(teams(race, event, c.segment(5), c.segment(4)));
            case "trophies":
                JsonObject trophies = new JsonObject();
                List<JsonObject> finish = ranking(race, event, lastSplit(event));
                for (String category : categories(race, event)) {
                    trophies.add(category, page(filter(finish, "category:" + category), 1, 3));
                }
                return data(trophies);
            case "status":
                JsonObject counts = new JsonObject();
                for (String s : new String[]{"total", "pending", "running", "finished", "retired"}) {
                    counts.addProperty(s, 0);
                }
                for (JsonObject a : athletes(race, event)) {
                    increment(counts, "total");
                    increment(counts, status(race, a));
                }
                return data(counts);
            default:
                return null;
        }
    }

    private Answer athleteCall(Call c, JsonObject race, String slug) {
        JsonObject a = find(race, x -> x.get("dorsal").getAsString().equals(c.segment(3)) || x.get("id").getAsString().equals(c.segment(3)));
        if (a == null) {
            return null;
        }
        String id = a.get("id").getAsString();
        String key = slug + "/" + id;
        switch (c.path.size() == 4 ? "" : c.segment(4)) {
            case "":
                return data(athleteData(race, a, false));
            case "full":
                return data(athleteData(race, a, true));
            case "card":
                JsonArray cards = new JsonArray();
                for (String field : new String[]{"club", "category", "dorsal"}) {
                    JsonObject card = new JsonObject();
                    card.add("key", cardItem(field, true));
                    card.add("value", cardItem(a.get(field).getAsString(), false));
                    cards.add(card);
                }
                return data(cards);
            case "emergency":
                JsonObject report = new JsonObject();
                report.addProperty("race", slug);
                report.addProperty("athlete", id);
                report.add("location", c.json());
                emergencies.add(report);
                return Answer.ok(status());
            case "retired":
                a.addProperty("retired", true);
                push(slug, id);
                return Answer.ok(status());
            case "location":
                if ("POST".equals(c.method)) {
                    locations.put(key, c.json());
                    push(slug, id);
                    return Answer.ok(new JsonPrimitive(true));
                }
                return locations.containsKey(key) ? Answer.ok(locations.get(key)) : null;
            default:
                return null;
        }
    }

    private Answer select(Call c, JsonObject race, String slug) {
        if ("POST".equals(c.method)) {
            JsonObject body = c.json().getAsJsonObject();
            JsonObject a = athlete(race, body.get("athleteId").getAsString());
            if (a == null) {
                return null;
            }
            links.put(slug + "/" + a.get("id").getAsString(), body.get("userId").getAsString());
            return data(athleteData(race, a, false));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : race.getAsJsonArray("athletes")) {
            JsonObject a = e.getAsJsonObject();
            boolean match = c.query.containsKey("userId")
                    ? c.query.get("userId").equals(links.get(slug + "/" + a.get("id").getAsString()))
                    : a.get("birthday").getAsString().equals(c.query.get("birthday")) && a.get("dorsal").getAsString().equals(c.query.get("dorsal"));
            if (match) {
                list.add(athleteData(race, a, false));
            }
        }
        return data(list);
    }

    private Answer subscription(Call c, JsonObject race, String slug) {
        if (c.path.size() == 3) {
            String id = "sub" + (++lastSubscription);
            subscriptionIds.add(id);
            return data(new JsonPrimitive(id));
        }
        // an id, once given, holds in every race; each race keeps its own followed list
        if (!subscriptionIds.contains(c.segment(3))) {
            return null;
        }
        List<String> followed = subscriptions.computeIfAbsent(slug + "/" + c.segment(3), k -> new ArrayList<>());
        if ("PUT".equals(c.method)) {
            String athlete = c.json().getAsJsonObject().get("athlete").getAsString();
            if (athlete(race, athlete) == null) {
                return null;
            }
            if (!followed.contains(athlete)) {
                followed.add(athlete);
            }
        } else if ("DELETE".equals(c.method)) {
            followed.remove(c.segment(4));
        }
        JsonArray list = new JsonArray();
        for (String id : followed) {
            list.add(athleteData(race, athlete(race, id), true));
        }
        return data(list);
    }

    private Answer photos(Call c, JsonObject race) {
        if (c.path.size() == 4) {
            for (JsonElement p : race.getAsJsonArray("photos")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(c.segment(3))) {
                    return data(ResultsApi.photoJson(server, p.getAsJsonObject()));
                }
            }
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : race.getAsJsonArray("photos")) {
            JsonObject p = e.getAsJsonObject();
            boolean near = !c.query.containsKey("latitude")
                    || Math.abs(p.get("latitude").getAsDouble() - Double.parseDouble(c.query.get("latitude"))) < 0.002
                    && Math.abs(p.get("longitude").getAsDouble() - Double.parseDouble(c.query.get("longitude"))) < 0.002;
            boolean byUser = !c.query.containsKey("user") || p.has("user") && p.get("user").getAsString().equals(c.query.get("user"));
            if (near && byUser) {
                list.add(ResultsApi.photoJson(server, p));
            }
        }
        return data(list);
    }

    // ---- the race as the app reads it

    private JsonObject raceData(JsonObject race) {
        JsonObject data = new JsonObject();
        data.add("slug", race.get("slug"));
        data.add("name", race.get("name"));
        int sharing = 0;
        for (String key : locations.keySet()) {
            sharing += key.startsWith(race.get("slug").getAsString() + "/") ? 1 : 0;
        }
        data.addProperty("athletes", sharing);
        JsonObject twitter = new JsonObject();
        twitter.add("hashtag", race.get("hashtag"));
        data.add("twitter", twitter);
        data.add("videos", race.has("videos") ? race.get("videos") : new JsonArray());
        JsonArray events = new JsonArray();
        for (JsonElement e : race.getAsJsonArray("events")) {
            events.add(eventData(race, e.getAsJsonObject()));
        }
        data.add("events", events);
        return data;
    }

    private JsonObject eventData(JsonObject race, JsonObject event) {
        JsonObject data = new JsonObject();
        data.add("name", event.get("slug"));
        data.add("title", event.get("name"));
        data.add("type", event.get("type"));
        data.addProperty("showMarkers", !event.has("showMarkers") || flag(event, "showMarkers"));
        data.addProperty("showMarkerPredictive", flag(event, "showMarkerPredictive"));
        data.addProperty("athleteSharingLocation", !event.has("athleteSharingLocation") || flag(event, "athleteSharingLocation"));
        boolean finished = !athletes(race, event).isEmpty();
        for (JsonObject a : athletes(race, event)) {
            String s = status(race, a);
            finished &= s.equals("finished") || s.equals("retired");
        }
        data.addProperty("finished", finished);
        JsonArray trophies = new JsonArray();
        categories(race, event).forEach(trophies::add);
        data.add("trophies", trophies);
        JsonArray splits = new JsonArray();
        for (JsonElement s : event.getAsJsonArray("splits")) {
            splits.add(split(s.getAsJsonObject()));
        }
        data.add("splits", splits);
        data.add("intervals", intervals(event));
        JsonObject wave = new JsonObject();
        wave.add("name", event.get("slug"));
        wave.addProperty("time", String.valueOf(start(event)));
        JsonArray waves = new JsonArray();
        waves.add(wave);
        data.add("waves", waves);
        data.add("route", event.get("route"));
        return data;
    }

    private JsonObject split(JsonObject s) {
        JsonObject split = new JsonObject();
        split.add("name", s.get("name"));
        split.add("someDistance", s.get("distance"));
        if (s.has("videoRepeat")) {
            split.add("videoRepeat", s.get("videoRepeat"));
        }
        split.add("physicalLocation", s.get("name"));
        return split;
    }

    /**
     * One interval per leg of a relay, else one per split past the start; each ranks the times at
     * its last split.
     */
    private JsonArray intervals(JsonObject event) {
        JsonArray intervals = new JsonArray();
        int order = 0;
        if (event.has("legs")) {
            for (JsonElement l : event.getAsJsonArray("legs")) {
                JsonObject leg = l.getAsJsonObject();
                JsonObject data = new JsonObject();
                data.add("name", leg.get("name"));
                data.add("order", leg.get("order"));
                data.add("color", leg.get("color"));
                data.addProperty("main", flag(leg, "main"));
                data.addProperty("type", "run");
                double from = splitDistance(event, leg.get("from").getAsString());
                JsonObject to = splitByName(event, leg.get("to").getAsString());
                intervals.add(interval(leg.get("name").getAsString(), ++order, to.get("distance").getAsDouble() - from, data, to));
            }
        } else {
            for (JsonElement s : event.getAsJsonArray("splits")) {
                JsonObject split = s.getAsJsonObject();
                if (split.get("distance").getAsDouble() > 0) {
                    intervals.add(interval(split.get("name").getAsString(), ++order, split.get("distance").getAsDouble(), null, split));
                }
            }
        }
        return intervals;
    }

    private JsonObject interval(String name, int order, double metres, JsonObject leg, JsonObject lastSplit) {
        JsonObject interval = new JsonObject();
        interval.addProperty("name", name);
        interval.addProperty("order", order);
        interval.addProperty("average", "run");
        interval.addProperty("distance", String.valueOf(metres / 1000));
        interval.add("leg", leg);
        JsonArray splits = new JsonArray();
        splits.add(split(lastSplit));
        interval.add("splits", splits);
        return interval;
    }

    /** The split whose times rank an interval (or a split named so). */
    private String splitOf(JsonObject event, String intervalOrSplit) {
        for (JsonElement i : intervals(event)) {
            if (i.getAsJsonObject().get("name").getAsString().equals(intervalOrSplit)) {
                JsonArray splits = i.getAsJsonObject().getAsJsonArray("splits");
                return splits.get(splits.size() - 1).getAsJsonObject().get("name").getAsString();
            }
        }
        return intervalOrSplit;
    }

    // ---- athletes

    private JsonObject athleteData(JsonObject race, JsonObject a, boolean full) {
        JsonObject event = event(race, a.get("event").getAsString());
        JsonObject data = eventOfAthlete(race, event, a);
        for (String field : new String[]{"id", "dorsal", "name", "surname", "gender", "category"}) {
            data.add(field, a.get(field));
        }
        JsonArray chip = new JsonArray();
        chip.add(a.get("chip"));
        data.add("chip", chip);
        if (full) {
            JsonArray events = new JsonArray();
            events.add(eventOfAthlete(race, event, a));
            for (String other : others(a).keySet()) {
                events.add(eventOfAthlete(race, event(race, other), entrant(a, other)));
            }
            data.add("events", events);
        }
        return data;
    }

    private JsonObject eventOfAthlete(JsonObject race, JsonObject event, JsonObject a) {
        JsonObject data = new JsonObject();
        data.add("event", event.get("slug"));
        data.addProperty("status", status(race, a));
        data.addProperty("distance", distance(race, a));
        String last = lastSeen(event, a);
        data.addProperty("last_split_seen", last);
        JsonObject times = new JsonObject();
        for (Map.Entry<String, JsonElement> t : a.getAsJsonObject("times").entrySet()) {
            JsonObject time = new JsonObject();
            time.addProperty("time", t.getValue().getAsString());
            time.addProperty("split", t.getKey());
            times.add(t.getKey(), time);
        }
        data.add("times", times);
        JsonObject rankings = new JsonObject();
        for (JsonElement i : intervals(event)) {
            String name = i.getAsJsonObject().get("name").getAsString();
            for (JsonObject r : ranking(race, event, splitOf(event, name))) {
                if (r.get("id").equals(a.get("id"))) {
                    // the interval's own time, and its pace over its own distance
                    long time = r.get("time").getAsLong() - intervalStart(event, name, a);
                    r.addProperty("time", time);
                    r.addProperty("net", time);
                    r.addProperty("average", time == 0 ? 0 : i.getAsJsonObject().get("distance").getAsDouble() / (time / 3600000.0));
                    rankings.add(name, r);
                }
            }
        }
        data.add("rankings", rankings);
        if (last != null) {
            data.add("leader", ranking(race, event, last).get(0));
        }
        return data;
    }

    /** The athlete's time where the interval starts: a relay leg's "from" split, else the start. */
    private static long intervalStart(JsonObject event, String interval, JsonObject a) {
        for (JsonElement l : event.has("legs") ? event.getAsJsonArray("legs") : new JsonArray()) {
            String from = l.getAsJsonObject().get("from").getAsString();
            if (l.getAsJsonObject().get("name").getAsString().equals(interval) && a.getAsJsonObject("times").has(from)) {
                return time(a, from);
            }
        }
        return 0;
    }

    private String status(JsonObject race, JsonObject a) {
        if (a.has("retired")) {
            return "retired";
        }
        JsonObject times = a.getAsJsonObject("times");
        JsonObject event = event(race, a.get("event").getAsString());
        return times.has(lastSplit(event)) ? "finished" : times.size() > 0 ? "running" : "pending";
    }

    private double distance(JsonObject race, JsonObject a) {
        String last = lastSeen(event(race, a.get("event").getAsString()), a);
        return last == null ? 0 : splitDistance(event(race, a.get("event").getAsString()), last);
    }

    /** The farthest split the athlete has a time at. */
    private String lastSeen(JsonObject event, JsonObject a) {
        String last = null;
        for (JsonElement s : event.getAsJsonArray("splits")) {
            String name = s.getAsJsonObject().get("name").getAsString();
            last = a.getAsJsonObject("times").has(name) ? name : last;
        }
        return last;
    }

    // ---- rankings

    /** The athletes with a time at the split, fastest first. */
    private List<JsonObject> ranking(JsonObject race, JsonObject event, String split) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : athletes(race, event)) {
            if (a.getAsJsonObject("times").has(split)) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong(a -> time(a, split)));
        return rank(event, list, a -> split);
    }

    /** The athletes farthest on first, then by their time there. */
    private List<JsonObject> leaders(JsonObject race, JsonObject event) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : athletes(race, event)) {
            if (lastSeen(event, a) != null) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingDouble((JsonObject a) -> -distance(race, a)).thenComparingLong(a -> time(a, lastSeen(event, a))));
        return rank(event, list, a -> lastSeen(event, a));
    }

    private List<JsonObject> rank(JsonObject event, List<JsonObject> ordered, Function<JsonObject, String> splitOf) {
        List<JsonObject> ranking = new ArrayList<>();
        Map<String, Integer> positions = new HashMap<>();
        for (JsonObject a : ordered) {
            long time = time(a, splitOf.apply(a));
            double km = splitDistance(event, splitOf.apply(a)) / 1000;
            JsonObject r = new JsonObject();
            r.add("id", a.get("id"));
            r.add("dorsal", a.get("dorsal"));
            r.addProperty("name", a.get("name").getAsString() + " " + a.get("surname").getAsString());
            r.add("gender", a.get("gender"));
            r.add("category", a.get("category"));
            r.addProperty("pos", ranking.size() + 1);
            r.addProperty("posGen", positions.merge("g:" + a.get("gender").getAsString(), 1, Integer::sum));
            r.addProperty("posCat", positions.merge("c:" + a.get("category").getAsString(), 1, Integer::sum));
            r.addProperty("time", time);
            r.addProperty("net", time);
            r.addProperty("rawTime", start(event) + time);
            r.addProperty("average", time == 0 ? 0 : km / (time / 3600000.0));
            ranking.add(r);
        }
        return ranking;
    }

    /**
     * Clubs ranked by how many members have a time at the interval, then by the sum of those
     * times; team is "all" or one club.
     */
    private List<JsonObject> teams(JsonObject race, JsonObject event, String team, String interval) {
        Map<String, long[]> clubs = new LinkedHashMap<>();
        String split = splitOf(event, interval);
        for (JsonObject a : athletes(race, event)) {
            String club = a.get("club").getAsString();
            if (a.getAsJsonObject("times").has(split) && ("all".equals(team) || club.equals(team))) {
                long[] sum = clubs.computeIfAbsent(club, k -> new long[2]);
                sum[0]++;
                sum[1] += time(a, split);
            }
        }
        List<Map.Entry<String, long[]>> ordered = new ArrayList<>(clubs.entrySet());
        ordered.sort(Comparator.comparingLong((Map.Entry<String, long[]> e) -> -e.getValue()[0]).thenComparingLong(e -> e.getValue()[1]));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, long[]> e : ordered) {
            JsonObject r = new JsonObject();
            r.addProperty("id", e.getKey());
            r.addProperty("name", e.getKey());
            r.addProperty("pos", list.size() + 1);
            r.addProperty("time", e.getValue()[1]);
            list.add(r);
        }
        return list;
    }

    /** "all", "gender:x" or "category:x". */
    private List<JsonObject> filter(List<JsonObject> ranking, String filter) {
        if ("all".equals(filter)) {
            return ranking;
        }
        String[] parts = filter.split(":", 2);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : ranking) {
            if (parts.length == 2 && r.get(parts[0]).getAsString().equals(parts[1])) {
                list.add(r);
            }
        }
        return list;
    }

    /** Pages count from 1. */
    private JsonArray page(List<JsonObject> list, Call c) {
        return page(list, Integer.parseInt(c.query.getOrDefault("page", "1")), Integer.parseInt(c.query.getOrDefault("limit", "20")));
    }

    private JsonArray page(List<JsonObject> list, int page, int limit) {
        JsonArray array = new JsonArray();
        for (int i = Math.max(0, (page - 1) * limit); i < list.size() && array.size() < limit; i++) {
            array.add(list.get(i));
        }
        return array;
    }

    // ---- seed lookups

    private JsonObject event(JsonObject race, String slug) {
        for (JsonElement e : race.getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("slug").getAsString().equals(slug)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> athletes(JsonObject race, JsonObject event) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : race.getAsJsonArray("athletes")) {
            if (a.getAsJsonObject().get("event").equals(event.get("slug"))) {
                list.add(a.getAsJsonObject());
            } else if (others(a.getAsJsonObject()).has(event.get("slug").getAsString())) {
                list.add(entrant(a.getAsJsonObject(), event.get("slug").getAsString()));
            }
        }
        return list;
    }

    /** An athlete's times in the other events of the race it runs ("other_events"), by event. */
    private static JsonObject others(JsonObject a) {
        return a.has("other_events") ? a.getAsJsonObject("other_events") : new JsonObject();
    }

    /** The athlete as an entrant of another of its events. */
    private static JsonObject entrant(JsonObject a, String event) {
        JsonObject entrant = a.deepCopy();
        entrant.addProperty("event", event);
        entrant.add("times", others(a).get(event));
        return entrant;
    }

    private JsonObject athlete(JsonObject race, String id) {
        return find(race, a -> a.get("id").getAsString().equals(id));
    }

    private JsonObject find(JsonObject race, Predicate<JsonObject> test) {
        for (JsonElement a : race.getAsJsonArray("athletes")) {
            if (test.test(a.getAsJsonObject())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private Set<String> categories(JsonObject race, JsonObject event) {
        Set<String> categories = new LinkedHashSet<>();
        for (JsonObject a : athletes(race, event)) {
            categories.add(a.get("category").getAsString());
        }
        return categories;
    }

    private JsonObject splitByName(JsonObject event, String name) {
        for (JsonElement s : event.getAsJsonArray("splits")) {
            if (s.getAsJsonObject().get("name").getAsString().equals(name)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private double splitDistance(JsonObject event, String name) {
        JsonObject split = splitByName(event, name);
        return split == null ? 0 : split.get("distance").getAsDouble();
    }

    private String lastSplit(JsonObject event) {
        JsonArray splits = event.getAsJsonArray("splits");
        return splits.get(splits.size() - 1).getAsJsonObject().get("name").getAsString();
    }

    private long start(JsonObject event) {
        return Instant.parse(event.get("start").getAsString()).toEpochMilli();
    }

    private static long time(JsonObject a, String split) {
        return a.getAsJsonObject("times").get(split).getAsLong();
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static boolean same(JsonObject a, JsonObject query, String field) {
        return query.has(field) && !query.get(field).isJsonNull() && query.get(field).equals(a.get(field));
    }

    private static void increment(JsonObject counts, String key) {
        counts.addProperty(key, counts.get(key).getAsInt() + 1);
    }

    private static JsonObject cardItem(String literal, boolean translatable) {
        JsonObject item = new JsonObject();
        item.addProperty("literal", literal);
        item.addProperty("translatable", translatable);
        return item;
    }

    private static JsonObject status() {
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "ok");
        return ok;
    }

    private static Answer data(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Answer.ok(answer);
    }

    private static Answer count(List<JsonObject> list) {
        return data(new JsonPrimitive(list.size()));
    }

    private void push(String race, String athleteId) {
        if (socket != null) {
            socket.push(race, athleteId);
            socket.push(race + "/" + athleteId, athleteId);
        }
    }
}
