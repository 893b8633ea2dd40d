/*
 * MapService reads an event's route and splits. The route points become LatLng values, and the
 * split distances are scaled onto the route, with the farthest split standing for its full length.
 * The Boolean flags stay null when absent. Reading them with Boolean.TRUE.equals, as
 * DataRace.hasEnded does, treats absent as false.
 */
package com.allefen.core_copernico.model;

import java.util.List;
import java.util.Map;

/**
 * One event of a race: splits with their distance in metres, ranking intervals, start waves and
 * the route as [latitude, longitude] points.
 */
public class Event {

    private String name;
    private String type;
    private Boolean showMarkers;
    private Boolean showMarkerPredictive;
    private Boolean athleteSharingLocation;
    /**
     * DataRace.hasEnded reads this flag.
     */
    private Boolean finished;
    private List<String> trophies;
    private List<Split> splits;
    private List<Interval> intervals;
    private List<Wave> waves;
    private Map<String, Predictive> predictive;
    /**
     * MapService.setRace reads p[0] as the latitude and p[1] as the longitude, so each point needs
     * at least two values.
     */
    private List<double[]> route;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Boolean getShowMarkers() {
        return showMarkers;
    }

    public Boolean getShowMarkerPredictive() {
        return showMarkerPredictive;
    }

    public Boolean getAthleteSharingLocation() {
        return athleteSharingLocation;
    }

    public Boolean getFinished() {
        return finished;
    }

    public List<String> getTrophies() {
        return trophies;
    }

    public List<Split> getSplits() {
        return splits;
    }

    public List<Interval> getIntervals() {
        return intervals;
    }

    public List<Wave> getWaves() {
        return waves;
    }

    public Map<String, Predictive> getPredictive() {
        return predictive;
    }

    public List<double[]> getRoute() {
        return route;
    }

    public static class Predictive {
        private double mid;

        public double getMid() {
            return mid;
        }
    }
}
