/*
 * Holds one athlete row with identity, grouping and results. gender, category, club, event and
 * genderPos have no getter, so callers can read only the seven exposed values.
 */
package com.allefen.core_sportmaniacs.model.athlete;

import java.util.Map;

/**
 * An athlete of an event; the positions and the finish time are set once the athlete finished.
 */
public class Athlete {

    private String dorsal;
    private String name;
    private String surname;
    private String gender;
    private String category;
    private String club;
    private String event;
    /**
     * Boxed, so an unset value stays null rather than 0. Callers must null-check time and the
     * positions before unboxing.
     */
    private Long time;
    private Integer pos;
    private Integer genderPos;
    private Integer categoryPos;
    private Map<String, Long> times;

    public String getDorsal() {
        return dorsal;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public Long getTime() {
        return time;
    }

    public Integer getPos() {
        return pos;
    }

    public Integer getCategoryPos() {
        return categoryPos;
    }

    public Map<String, Long> getTimes() {
        return times;
    }
}
