package com.allefen.view_selector.service;

import android.app.Activity;

/**
 * Analytics events of the race selector; the app hands in its implementation.
 */
public interface AnalyticsService {

    /**
     * Called once per selector creation, from init, after injection and before the race list
     * loads.
     */
    void screenRaceSelector(Activity activity);

    /** A race opened from the selector, in the "live" or "results" module. */
    void eventRaceOpened(String race, String module);
}
