/*
 * Writes the analyticsService field declared on AthleteDataMultiDisciplineFragment, which field
 * access picks from the static type, not the parent's field; the private constructor blocks
 * instances.
 */
package com.allefen.view_rankings.fragment;

import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for AthleteDataMultiDisciplineFragment.
 */
public final class AthleteDataMultiDisciplineFragment_MembersInjector {
  private AthleteDataMultiDisciplineFragment_MembersInjector() {}

  public static void injectAnalyticsService(AthleteDataMultiDisciplineFragment instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
