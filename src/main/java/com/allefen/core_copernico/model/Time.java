package com.allefen.core_copernico.model;

/**
 * A passing time at a split, in ms since the start.
 */
public class Time {

    /**
     * Text; AthleteLocationHandler parses it with Long.parseLong.
     */
    private String time;
    private String split;

    public String getTime() {
        return time;
    }

    public String getSplit() {
        return split;
    }
}
