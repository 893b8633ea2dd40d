package com.allefen.core_sportmaniacs.model.race;

/**
 * An event of a race; status 10 marks one whose results are not shown.
 */
public class Event {

    private String id;
    private String name;
    /**
     * Boxed and nullable; compare with 10 after a null check or via equals, or unboxing throws.
     */
    private Integer status;
    private boolean ranking;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getStatus() {
        return status;
    }

    public boolean hasRanking() {
        return ranking;
    }
}
