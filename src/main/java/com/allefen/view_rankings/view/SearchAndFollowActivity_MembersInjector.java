/*
 * Writes the ranking, race, athlete and analytics services into a SearchAndFollowActivity's
 * protected fields. It can do so only because it shares the activity's package. Each setter stores
 * its argument as given, null included, and the order of the calls does not matter.
 */
package com.allefen.view_rankings.view;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for SearchAndFollowActivity.
 */
public final class SearchAndFollowActivity_MembersInjector {
  /**
   * No instances; only the static setters are used.
   */
  private SearchAndFollowActivity_MembersInjector() {}

  public static void injectRankingService(SearchAndFollowActivity instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectRaceService(SearchAndFollowActivity instance, RaceService raceService) {
    instance.raceService = raceService;
  }

  /**
   * The athlete service is the one the activity uses for loading, following and unfollowing.
   */
  public static void injectAthleteService(SearchAndFollowActivity instance, AthleteService athleteService) {
    instance.athleteService = athleteService;
  }

  public static void injectAnalyticsService(SearchAndFollowActivity instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
