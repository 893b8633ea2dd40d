/*
 * Assigns the ranking and analytics services straight into a StatisticsFragment's protected
 * fields; nothing is checked, so whatever is passed, null included, ends up in the field.
 */
package com.allefen.view_rankings.fragment;

import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for StatisticsFragment.
 */
public final class StatisticsFragment_MembersInjector {
  private StatisticsFragment_MembersInjector() {}

  public static void injectRankingService(StatisticsFragment instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectAnalyticsService(StatisticsFragment instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
