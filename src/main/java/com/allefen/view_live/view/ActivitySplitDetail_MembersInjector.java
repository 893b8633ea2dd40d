package com.allefen.view_live.view;

import com.allefen.core_copernico.service.race.RaceService;

/**
 * Sets the @Inject fields of ActivitySplitDetail; DaggerAppComponent calls these.
 */
public final class ActivitySplitDetail_MembersInjector {

  public static void injectRaceService(ActivitySplitDetail instance, RaceService raceService) {
    // raceService must stay non-private in ActivitySplitDetail.
    instance.raceService = raceService;
  }
}
