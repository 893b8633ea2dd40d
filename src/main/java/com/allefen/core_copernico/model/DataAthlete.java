package com.allefen.core_copernico.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An athlete's live record. Athletes of several events carry one entry per event in "events";
 * the top-level fields hold one event's data.
 */
public class DataAthlete extends AthleteEvent {

    private String id;
    private String dorsal;
    private String name;
    private String surname;
    private String gender;
    private String category;
    private List<String> chip;
    private ArrayList<AthleteEvent> events;

    /**
     * Narrows the record to the given event: its entry in "events" replaces the top-level data.
     * Nothing changes when the event is null or has no entry.
     */
    public void flattenEvent(String event) {
        // The events list itself is never changed, so the record can later be narrowed to another
        // event.
        if (event == null || events == null) {
            return;
        }
        // The first matching entry wins; later entries for the same event are ignored.
        for (AthleteEvent e : events) {
            if (e != null && event.equals(e.event)) {
                this.event = e.event;
                status = e.status;
                distance = e.distance;
                last_split_seen = e.last_split_seen;
                // The maps are shared by reference, not copied, so the top-level fields and the
                // entry in events hold the same objects.
                times = e.times;
                rankings = e.rankings;
                leader = e.leader;
                predictive = e.predictive;
                return;
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getDorsal() {
        return dorsal;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getGender() {
        return gender;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getChip() {
        return chip;
    }

    public ArrayList<AthleteEvent> getEvents() {
        return events;
    }
}
