/*
 * Writes the race and analytics services into an ActivitySwitchEvent's protected fields. It can do
 * so only because it shares the activity's package. Each setter stores its argument as given, null
 * included.
 */
package com.allefen.view_rankings.view;

import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for ActivitySwitchEvent.
 */
public final class ActivitySwitchEvent_MembersInjector {
  private ActivitySwitchEvent_MembersInjector() {}

  public static void injectRaceService(ActivitySwitchEvent instance, RaceService raceService) {
    instance.raceService = raceService;
  }

  public static void injectAnalyticsService(ActivitySwitchEvent instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
