package com.allefen.core_copernico.handler.athleteLocation;

import com.allefen.core_copernico.model.DataAthlete;

/**
 * Derives an athlete's speed from their split data.
 */
public interface IAthleteLocationHandler {

    /**
     * The athlete's speed in m/s from the split after previousSplitName (null: from the start);
     * 0 when it can't be told.
     */
    double getSpeedBasedOnSplits(DataAthlete athlete, String previousSplitName);
}
