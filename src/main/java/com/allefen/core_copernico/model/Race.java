package com.allefen.core_copernico.model;

/**
 * Answer of a race: its configuration in "data".
 */
public class Race extends DataResponse<DataRace> {

    /**
     * Same field as getData(), so null whenever data is.
     */
    public DataRace getDataRace() {
        return data;
    }

    /**
     * A race can be shown only when it has at least one event.
     */
    public boolean hasValidData() {
        return data != null && data.getEvents() != null && !data.getEvents().isEmpty();
    }
}
