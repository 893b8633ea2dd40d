/*
 * Sets the three @Inject fields of a RankingFragment by direct assignment, which is why
 * RankingFragment declares them protected rather than private; each call overwrites whatever the
 * field held.
 */
package com.allefen.view_rankings.fragment;

import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for RankingFragment.
 */
public final class RankingFragment_MembersInjector {
  /**
   * Static-only holder; the private constructor blocks instances.
   */
  private RankingFragment_MembersInjector() {}

  public static void injectRankingService(RankingFragment instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectRaceService(RankingFragment instance, RaceService raceService) {
    instance.raceService = raceService;
  }

  public static void injectAnalyticsService(RankingFragment instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
