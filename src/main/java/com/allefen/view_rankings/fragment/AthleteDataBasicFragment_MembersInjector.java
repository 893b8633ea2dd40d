/*
 * Writes the given service into the analyticsService field of an AthleteDataBasicFragment; the
 * private constructor blocks instances.
 */
package com.allefen.view_rankings.fragment;

import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for AthleteDataBasicFragment.
 */
public final class AthleteDataBasicFragment_MembersInjector {
  private AthleteDataBasicFragment_MembersInjector() {}

  public static void injectAnalyticsService(AthleteDataBasicFragment instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
