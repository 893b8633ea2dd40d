/*
 * Writes the athlete, race, analytics and socket services straight into
 * FragmentClassificationAthleteExtended's fields, one static method per field. Each method is a
 * single assignment, so they can run in any order. Direct field writes need those fields to be
 * visible from this package.
 */
package com.allefen.view_live.view.fragments;

import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.view_live.service.analytics.AnalyticsService;

/**
 * Sets the @Inject fields of FragmentClassificationAthleteExtended; DaggerAppComponent calls these.
 */
public final class FragmentClassificationAthleteExtended_MembersInjector {

  /**
   * The previous value of the field is overwritten with the argument as given.
   */
  public static void injectAthleteService(FragmentClassificationAthleteExtended instance, AthleteService athleteService) {
    instance.athleteService = athleteService;
  }

  public static void injectRaceService(FragmentClassificationAthleteExtended instance, RaceService raceService) {
    instance.raceService = raceService;
  }

  public static void injectAnalyticsService(FragmentClassificationAthleteExtended instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }

  public static void injectSocketService(FragmentClassificationAthleteExtended instance, SocketService socketService) {
    instance.socketService = socketService;
  }
}
