/*
 * A club name with an athlete count. The count is a primitive int, so it reads 0 when never set.
 */
package com.allefen.core_sportmaniacs.model.club;

public class Club {

    private String name;
    private int athletes;

    public String getName() {
        return name;
    }

    public int getAthletes() {
        return athletes;
    }
}
