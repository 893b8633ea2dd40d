/*
 * A named point of an event. MapService scales someDistance (in metres) onto the route, and the
 * largest someDistance sets the event's length.
 */
package com.allefen.core_copernico.model;

public class Split {

    private String name;
    private double someDistance;
    private Boolean videoRepeat;
    private String physicalLocation;

    public String getName() {
        return name;
    }

    public double getSomeDistance() {
        return someDistance;
    }

    public Boolean getVideoRepeat() {
        return videoRepeat;
    }

    public String getPhysicalLocation() {
        return physicalLocation;
    }
}
