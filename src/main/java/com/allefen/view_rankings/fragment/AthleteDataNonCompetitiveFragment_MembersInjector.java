/*
 * Writes the analyticsService field declared on AthleteDataNonCompetitiveFragment, which field
 * access picks from the static type, not the parent's field; the private constructor blocks
 * instances.
 */
package com.allefen.view_rankings.fragment;

import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for AthleteDataNonCompetitiveFragment.
 */
public final class AthleteDataNonCompetitiveFragment_MembersInjector {
  private AthleteDataNonCompetitiveFragment_MembersInjector() {}

  public static void injectAnalyticsService(AthleteDataNonCompetitiveFragment instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
