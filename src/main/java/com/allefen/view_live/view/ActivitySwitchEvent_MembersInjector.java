package com.allefen.view_live.view;

import com.allefen.core_copernico.service.race.RaceService;

/**
 * Sets the @Inject fields of ActivitySwitchEvent; DaggerAppComponent calls these.
 */
public final class ActivitySwitchEvent_MembersInjector {

  /**
   * The field is package-private, so this injector must stay in the same package as
   * ActivitySwitchEvent.
   */
  public static void injectRaceService(ActivitySwitchEvent instance, RaceService raceService) {
    instance.raceService = raceService;
  }
}
