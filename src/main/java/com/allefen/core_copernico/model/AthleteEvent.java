/*
 * The fields are protected and have no setters, so they are filled by deserialization or by the
 * DataAthlete subclass, whose flattenEvent copies one entry over them.
 */
package com.allefen.core_copernico.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An athlete's data for one event: times and rankings keyed by split and interval name.
 */
public class AthleteEvent {

    protected String event;
    protected String status;
    protected double distance;
    /**
     * A key into times for the latest split passed; AthleteLocationHandler looks it up there.
     */
    protected String last_split_seen;
    protected HashMap<String, Time> times;
    protected HashMap<String, Ranking> rankings;
    /**
     * The leader's average feeds the fallback speed in AthleteLocationHandler.
     */
    protected Ranking leader;
    protected Map<String, Double> predictive;

    public String getEvent() {
        return event;
    }

    public String getStatus() {
        return status;
    }

    public double getDistance() {
        return distance;
    }

    public String getLast_split_seen() {
        return last_split_seen;
    }

    public HashMap<String, Time> getTimes() {
        return times;
    }

    public HashMap<String, Ranking> getRankings() {
        return rankings;
    }

    public Ranking getLeader() {
        return leader;
    }

    public Map<String, Double> getPredictive() {
        return predictive;
    }
}
