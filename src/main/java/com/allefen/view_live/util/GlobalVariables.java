package com.allefen.view_live.util;

import com.allefen.core_copernico.model.Race;
import com.allefen.view_commons.model.AppAssets;

/**
 * The race and event on show, shared by the live screens.
 */
public class GlobalVariables {

    /**
     * The live screens write these fields directly. ActivitySwitchEvent resets event and posEvent
     * when it changes the race.
     */
    public static String race = "";
    public static String event = "";
    public static int posEvent = 0;
    public static int videoPos = 0;
    public static AppAssets appAssets;

    /** Makes the race's event at posEvent the current one. */
    public static void setRace(Race race, int posEvent) {
        // Only the event changes here; race keeps its value. posEvent is written before the
        // lookup, so a bad index still changes it and then throws.
        GlobalVariables.posEvent = posEvent;
        event = race.getDataRace().getEvents().get(posEvent).getName();
    }
}
