package com.allefen.view_live.view.fragments;

import com.allefen.core_copernico.service.race.RaceService;

/**
 * Sets the @Inject fields of FragmentTrophies; DaggerAppComponent calls these.
 */
public final class FragmentTrophies_MembersInjector {

  /**
   * Writes the field directly, so raceService must stay non-private and in this package. Nothing
   * here checks for null.
   */
  public static void injectRaceService(FragmentTrophies instance, RaceService raceService) {
    instance.raceService = raceService;
  }
}
