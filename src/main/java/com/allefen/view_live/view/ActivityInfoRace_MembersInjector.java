package com.allefen.view_live.view;

import com.allefen.core_copernico.service.race.RaceService;

/**
 * Sets the @Inject fields of ActivityInfoRace; DaggerAppComponent calls these.
 */
public final class ActivityInfoRace_MembersInjector {

  public static void injectRaceService(ActivityInfoRace instance, RaceService raceService) {
    // raceService must stay non-private in ActivityInfoRace, or this assignment fails.
    instance.raceService = raceService;
  }
}
