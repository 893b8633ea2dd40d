/*
 * Writes the race, athlete, athlete location, socket and analytics services into
 * FragmentClassificationAthlete's fields, one static method per field. Each method is a single
 * assignment into a field visible from this package, so call order between them does not matter.
 */
package com.allefen.view_live.view.fragments;

import com.allefen.core_copernico.service.athlete.AthleteLocationService;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.view_live.service.analytics.AnalyticsService;

/**
 * Sets the @Inject fields of FragmentClassificationAthlete; DaggerAppComponent calls these.
 */
public final class FragmentClassificationAthlete_MembersInjector {

  /**
   * The field takes the argument as given, replacing any earlier value.
   */
  public static void injectRaceService(FragmentClassificationAthlete instance, RaceService raceService) {
    instance.raceService = raceService;
  }

  public static void injectAthleteService(FragmentClassificationAthlete instance, AthleteService athleteService) {
    instance.athleteService = athleteService;
  }

  public static void injectAthleteLocationService(FragmentClassificationAthlete instance, AthleteLocationService athleteLocationService) {
    instance.athleteLocationService = athleteLocationService;
  }

  public static void injectSocketService(FragmentClassificationAthlete instance, SocketService socketService) {
    instance.socketService = socketService;
  }

  public static void injectAnalyticsService(FragmentClassificationAthlete instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
