/*
 * Writes the ranking and analytics services into an ActivityStatsIntervals' protected fields. It
 * can do so only because it shares the activity's package. Each setter stores its argument as
 * given, null included.
 */
package com.allefen.view_rankings.view;

import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for ActivityStatsIntervals.
 */
public final class ActivityStatsIntervals_MembersInjector {
  /**
   * No instances; only the static setters are used.
   */
  private ActivityStatsIntervals_MembersInjector() {}

  public static void injectRankingService(ActivityStatsIntervals instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectAnalyticsService(ActivityStatsIntervals instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
