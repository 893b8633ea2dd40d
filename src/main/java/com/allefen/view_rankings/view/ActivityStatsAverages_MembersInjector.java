/*
 * Writes the ranking and analytics services into an ActivityStatsAverages' protected fields. It
 * can do so only because it shares the activity's package. Each setter stores its argument as
 * given, null included.
 */
package com.allefen.view_rankings.view;

import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for ActivityStatsAverages.
 */
public final class ActivityStatsAverages_MembersInjector {
  /**
   * No instances; only the static setters are used.
   */
  private ActivityStatsAverages_MembersInjector() {}

  public static void injectRankingService(ActivityStatsAverages instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectAnalyticsService(ActivityStatsAverages instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
