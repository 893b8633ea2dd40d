/*
 * Writes the ranking and analytics services into an ActivityStatsParticipants' protected fields.
 * It can do so only because it shares the activity's package. Each setter stores its argument as
 * given, null included.
 */
package com.allefen.view_rankings.view;

import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for ActivityStatsParticipants.
 */
public final class ActivityStatsParticipants_MembersInjector {
  /**
   * No instances; only the static setters are used.
   */
  private ActivityStatsParticipants_MembersInjector() {}

  public static void injectRankingService(ActivityStatsParticipants instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectAnalyticsService(ActivityStatsParticipants instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
