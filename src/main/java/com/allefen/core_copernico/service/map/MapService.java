/*
 * Every lookup reads the state that setRace leaves: the chosen event, the route points and the
 * cumulative lengths. getPositionFromDistance scales an event distance to a route length, finds
 * the segment that holds it and interpolates between the segment's ends. getMarkersSplitInfo does
 * the same for each split and adds the angle LocationUtil gives for that segment. The followed map
 * is updated from the lookup callbacks.
 */
package com.allefen.core_copernico.service.map;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.Athlete;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Event;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.Split;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.util.LocationUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps event distances onto the drawn route: the route's length stands for the distance of the
 * event's farthest split. Followed athletes keep their last known distance, answered when a
 * lookup fails.
 */
public class MapService implements IMapService {

    private final AthleteService athleteService;
    /**
     * Maps an athlete id to the last known distance. A null value means the athlete is followed
     * but has no distance yet.
     */
    private final Map<String, Double> followed = new HashMap<>();
    private String raceSlug;
    private Event event;
    private final List<LatLng> route = new ArrayList<>();
    /** Metres from the start to each route point. */
    private final List<Double> lengths = new ArrayList<>();

    public MapService(AthleteService athleteService) {
        this.athleteService = athleteService;
    }

    @Override
    public void setRace(Race race, int posEvent) {
        // The race must have data, and posEvent must index its events, or this line or the next
        // throws; Race.hasValidData only checks that at least one event exists.
        raceSlug = race.getDataRace().getSlug();
        event = race.getDataRace().getEvents().get(posEvent);
        // Both lists are cleared so a second setRace does not append to the previous event's
        // route. The two lists always stay the same size.
        route.clear();
        lengths.clear();
        if (event.getRoute() != null) {
            for (double[] p : event.getRoute()) {
                LatLng point = new LatLng(p[0], p[1]);
                // The length is computed before the point is added, because it reads the previous
                // point. For example, steps of 120 m and 80 m give lengths 0, 120 and 200.
                lengths.add(route.isEmpty() ? 0 : lengths.get(lengths.size() - 1) + LocationUtil.getDistance(route.get(route.size() - 1), point));
                route.add(point);
            }
        }
    }

    @Override
    public List<MapRouteInfo> getRaceMapRoute() {
        MapRouteInfo info = new MapRouteInfo();
        // Returns a copy, so callers cannot change the route; color stays null, which means the
        // default.
        info.points = new ArrayList<>(route);
        List<MapRouteInfo> list = new ArrayList<>();
        list.add(info);
        return list;
    }

    @Override
    public List<MarkerSplitInfo> getMarkersSplitInfo() {
        List<MarkerSplitInfo> list = new ArrayList<>();
        // With fewer than two points there is no segment to take an angle from.
        if (route.size() < 2 || event.getSplits() == null) {
            return list;
        }
        for (Split split : event.getSplits()) {
            MarkerSplitInfo info = new MarkerSplitInfo();
            info.name = split.getName();
            info.position = getPositionFromDistance(split.getSomeDistance());
            // Takes the angle between the ends of the segment the split falls in.
            int i = segment(routeLength(split.getSomeDistance()));
            info.degrees = LocationUtil.getDegreesBetweenPoints(route.get(i), route.get(i + 1));
            list.add(info);
        }
        return list;
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        if (route.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : route) {
            builder.include(point);
        }
        return builder.build();
    }

    @Override
    public void followMarker(String athleteId) {
        // An existing last distance is kept when an athlete is followed twice.
        if (!followed.containsKey(athleteId)) {
            followed.put(athleteId, null);
        }
    }

    @Override
    public void unfollowMarker(String athleteId) {
        followed.remove(athleteId);
    }

    @Override
    public void getCurrentDistanceOfAthleteFollowed(String athleteId, String event, DefaultCallback<Double> callback) {
        // The event parameter shadows the field, so the lookup uses the caller's event name, not
        // the event chosen by setRace.
        athleteService.getAthlete(raceSlug, athleteId, new DefaultCallback<Athlete>() {
            @Override
            public void onSuccess(Athlete entity) {
                DataAthlete data = entity == null ? null : entity.getData();
                if (data != null) {
                    // With no matching entry, the top-level fields stay as they were received.
                    data.flattenEvent(event);
                }
                // The result is null unless the record is for the asked event and has at least one
                // passing time; an athlete with no times yet gets null, not 0.
                Double distance = data == null || data.getTimes() == null || data.getTimes().isEmpty()
                        || !StringUtils.isEqual(event, data.getEvent()) ? null : data.getDistance();
                // Only followed athletes are remembered. A null result here overwrites an earlier
                // stored distance.
                if (followed.containsKey(athleteId)) {
                    followed.put(athleteId, distance);
                }
                callback.onSuccess(distance);
            }

            @Override
            public void onFailure(String message, int code) {
                // An unfollowed athlete, or one with no stored distance yet, gets the failure.
                Double last = followed.get(athleteId);
                if (last != null) {
                    callback.onSuccess(last);
                } else {
                    callback.onFailure(message, code);
                }
            }
        });
    }

    @Override
    public LatLng getPositionFromDistance(double distance) {
        // A one-point route returns that point for any distance.
        if (route.size() < 2) {
            return route.isEmpty() ? null : route.get(0);
        }
        double length = routeLength(distance);
        int i = segment(length);
        double span = lengths.get(i + 1) - lengths.get(i);
        // The fraction is clamped to 0..1, so a distance past the end lands on the last point, and
        // a zero-length segment gives its start. For example, lengths 120 and 200 with a length of
        // 160 give f = 40/80 = 0.5.
        double f = span <= 0 ? 0 : Math.min(1, Math.max(0, (length - lengths.get(i)) / span));
        LatLng a = route.get(i);
        LatLng b = route.get(i + 1);
        return new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
    }

    /** The route length for an event distance, scaled by the farthest split. */
    private double routeLength(double distance) {
        // This is recomputed on every call; callers have already ensured that lengths is
        // non-empty.
        double eventLength = 0;
        if (event.getSplits() != null) {
            for (Split split : event.getSplits()) {
                eventLength = Math.max(eventLength, split.getSomeDistance());
            }
        }
        double total = lengths.get(lengths.size() - 1);
        // For example, with the farthest split at 10000 m and a route 12500 m long, 4000 m maps to
        // 5000 m of route. With no positive split distance, the distance is used unchanged.
        return eventLength <= 0 ? distance : distance * total / eventLength;
    }

    /** The index of the route segment holding that length. */
    private int segment(double length) {
        int i = 0;
        // The scan stops at index size-2, so i + 1 is a valid point on a route of two or more
        // points; a length at or below the first step gives segment 0.
        while (i < route.size() - 2 && lengths.get(i + 1) < length) {
            i++;
        }
        return i;
    }
}
