package com.allefen.core_virtual.model.tracking;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A track: its header (race, event and athlete) and, unless it is only the header, its points.
 */
public class CVTrackList implements Serializable {

    private String raceId;
    private String eventId;
    private String athleteId;
    private ArrayList<CVTrackItem> items;

    public ArrayList<CVTrackItem> getItems() {
        return items;
    }

    public void setAthleteId(String athleteId) {
        this.athleteId = athleteId;
    }

    /** A copy of the header with the given points (null for the header only). */
    public CVTrackList withItems(ArrayList<CVTrackItem> items) {
        // The list is shared, not copied. Null gives the header only, so getItems then returns
        // null.
        CVTrackList copy = new CVTrackList();
        copy.raceId = raceId;
        copy.eventId = eventId;
        copy.athleteId = athleteId;
        copy.items = items;
        return copy;
    }
}
