/*
 * The positions are primitive ints, so a missing one reads 0, while the times are Long and stay
 * null when absent. AthleteLocationHandler divides average by 3.6 to get m/s; for example, 36 km/h
 * gives 10 m/s.
 */
package com.allefen.core_copernico.model;

/**
 * One athlete's (or team's) result at one interval: positions, times in ms and average speed
 * in km/h.
 */
public class Ranking {

    private String id;
    private String dorsal;
    private String name;
    private int pos;
    private int posGen;
    private int posCat;
    private Long time;
    private Long net;
    private Long rawTime;
    private double average;

    public String getId() {
        return id;
    }

    public String getDorsal() {
        return dorsal;
    }

    public String getName() {
        return name;
    }

    public int getPos() {
        return pos;
    }

    public int getPosGen() {
        return posGen;
    }

    public int getPosCat() {
        return posCat;
    }

    public Long getTime() {
        return time;
    }

    public Long getNet() {
        return net;
    }

    public Long getRawTime() {
        return rawTime;
    }

    public double getAverage() {
        return average;
    }
}
