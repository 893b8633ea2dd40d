/*
 * Writes the athlete, ranking and analytics services into a ClubsActivity's protected fields. It
 * can do so only because it shares the activity's package. Each setter stores its argument as
 * given, null included, and none depends on another being called first.
 */
package com.allefen.view_rankings.view;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for ClubsActivity.
 */
public final class ClubsActivity_MembersInjector {
  /**
   * No instances; only the static setters are used.
   */
  private ClubsActivity_MembersInjector() {}

  public static void injectAthleteService(ClubsActivity instance, AthleteService athleteService) {
    instance.athleteService = athleteService;
  }

  public static void injectRankingService(ClubsActivity instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectAnalyticsService(ClubsActivity instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
