package com.allefen.core_copernico.model;

import java.util.List;

/**
 * A ranked section of an event; average names the sport of its pace ("run", "swim", "bike") and
 * distance is in km.
 */
public class Interval {

    private String name;
    /**
     * Nullable, as are the other boxed fields.
     */
    private Integer order;
    private String average;
    /**
     * Text, as the API sends it; parse it before computing with it.
     */
    private String distance;
    private Leg leg;
    private List<Split> splits;

    public String getName() {
        return name;
    }

    public Integer getOrder() {
        return order;
    }

    public String getAverage() {
        return average;
    }

    public String getDistance() {
        return distance;
    }

    public Leg getLeg() {
        return leg;
    }

    public List<Split> getSplits() {
        return splits;
    }
}
