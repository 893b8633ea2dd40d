package com.allefen.view_live.view;

import com.allefen.core_copernico.service.race.RaceService;

/**
 * Sets the @Inject fields of FragmentGraphElevation; DaggerAppComponent calls these.
 */
public final class FragmentGraphElevation_MembersInjector {

  /**
   * The field is package-private, so raceService must stay visible to this package.
   */
  public static void injectRaceService(FragmentGraphElevation instance, RaceService raceService) {
    instance.raceService = raceService;
  }
}
