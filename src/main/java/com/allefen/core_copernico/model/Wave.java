package com.allefen.core_copernico.model;

/**
 * The start of an event; time is the start instant in epoch ms.
 */
public class Wave {

    private String name;
    /**
     * Text, not a number; parse it before comparing instants.
     */
    private String time;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
