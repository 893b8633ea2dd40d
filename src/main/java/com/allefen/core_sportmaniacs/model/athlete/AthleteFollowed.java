/*
 * Names a followed athlete only by dorsal. AthleteService stores just that string per race.
 */
package com.allefen.core_sportmaniacs.model.athlete;

public class AthleteFollowed {

    private final String dorsal;

    public AthleteFollowed(String dorsal) {
        this.dorsal = dorsal;
    }

    public String getDorsal() {
        return dorsal;
    }
}
