/*
 * A race with id, slug, name and events. AthleteService keys its follow lists by a race slug.
 */
package com.allefen.core_sportmaniacs.model.race;

import java.util.List;

public class Race {

    private String id;
    private String slug;
    private String name;
    private List<Event> events;

    public String getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    public List<Event> getEvents() {
        return events;
    }
}
