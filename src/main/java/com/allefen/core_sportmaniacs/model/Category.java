package com.allefen.core_sportmaniacs.model;

import com.allefen.core_sportmaniacs.model.athlete.Athlete;

import java.util.List;

/**
 * One ranking category ("General", a gender or an age category) with its ranked athletes.
 */
public class Category {

    private String value;
    /**
     * The ranked athletes in the order the API sent them; null, not empty, when the key is absent.
     */
    private List<Athlete> athletes;

    public String getValue() {
        return value;
    }

    public List<Athlete> getAthletes() {
        return athletes;
    }
}
