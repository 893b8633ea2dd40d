package com.allefen.core_commons.base.model;

import java.util.ArrayList;

/**
 * The information sections of a race or an event.
 */
public class RaceInfo {

    /**
     * Filled by Gson; it stays null when the answer has no data field.
     */
    private ArrayList<RaceInfoItem> data;

    public ArrayList<RaceInfoItem> getData() {
        return data;
    }
}
