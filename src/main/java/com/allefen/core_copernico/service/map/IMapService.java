package com.allefen.core_copernico.service.map;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.model.Race;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * The route of the event on show, and where on it an athlete is.
 */
public interface IMapService {

    /**
     * Must be called before the other methods; the route and splits come from the event at
     * posEvent.
     */
    void setRace(Race race, int posEvent);

    List<MapRouteInfo> getRaceMapRoute();

    List<MarkerSplitInfo> getMarkersSplitInfo();

    /** Null when the event has no route. */
    LatLngBounds getLatLngBounds();

    /**
     * Following only reserves a slot; the next distance lookup fills in its distance.
     */
    void followMarker(String athleteId);

    void unfollowMarker(String athleteId);

    /** The metres the athlete has covered in the event; null when unknown. */
    void getCurrentDistanceOfAthleteFollowed(String athleteId, String event, DefaultCallback<Double> callback);

    /** The point of the route at that many metres from the start; null when there is no route. */
    LatLng getPositionFromDistance(double distance);
}
