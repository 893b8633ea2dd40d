/*
 * Offers one static setter per @Inject field of AthleteDetailFragment, four in all, each writing
 * the given service straight into its field. The fields are protected, and this class shares their
 * package, so it can reach them. The private constructor leaves the static setters as its only
 * use.
 */
package com.allefen.view_rankings.fragment;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for AthleteDetailFragment.
 */
public final class AthleteDetailFragment_MembersInjector {
  private AthleteDetailFragment_MembersInjector() {}

  public static void injectAthleteService(AthleteDetailFragment instance, AthleteService athleteService) {
    instance.athleteService = athleteService;
  }

  public static void injectPhotoService(AthleteDetailFragment instance, PhotoService photoService) {
    instance.photoService = photoService;
  }

  public static void injectAnalyticsService(AthleteDetailFragment instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }

  public static void injectRaceService(AthleteDetailFragment instance, RaceService raceService) {
    instance.raceService = raceService;
  }
}
