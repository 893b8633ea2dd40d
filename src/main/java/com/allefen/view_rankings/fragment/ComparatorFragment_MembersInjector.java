/*
 * Writes each service it is given straight into the same-named field of a ComparatorFragment, one
 * static method per field, so those fields must stay non-private and in this package for the
 * assignments to compile.
 */
package com.allefen.view_rankings.fragment;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for ComparatorFragment.
 */
public final class ComparatorFragment_MembersInjector {
  /**
   * The class holds only static methods, so the private constructor keeps it from being
   * instantiated.
   */
  private ComparatorFragment_MembersInjector() {}

  public static void injectRankingService(ComparatorFragment instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectAthleteService(ComparatorFragment instance, AthleteService athleteService) {
    instance.athleteService = athleteService;
  }

  public static void injectAnalyticsService(ComparatorFragment instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
