/*
 * Each static method stores one dependency directly into a field of the search screen, so those
 * fields are package-visible. No method checks for null, and each touches only its own field, so
 * the order of the calls does not matter.
 */
package com.allefen.view_live.view;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.view_live.service.analytics.AnalyticsService;

/**
 * Sets the @Inject fields of ActivitySearchAndFollowAthletes; DaggerAppComponent calls these.
 */
public final class ActivitySearchAndFollowAthletes_MembersInjector {

  public static void injectAthleteService(ActivitySearchAndFollowAthletes instance, AthleteService athleteService) {
    instance.athleteService = athleteService;
  }

  public static void injectSubscriptionService(ActivitySearchAndFollowAthletes instance, SubscriptionService subscriptionService) {
    instance.subscriptionService = subscriptionService;
  }

  /**
   * Named in full because the activity also holds the copernico AthleteService under the simple
   * name.
   */
  public static void injectSmAthleteService(ActivitySearchAndFollowAthletes instance, com.allefen.core_sportmaniacs.service.athlete.AthleteService smAthleteService) {
    instance.smAthleteService = smAthleteService;
  }

  public static void injectAnalyticsService(ActivitySearchAndFollowAthletes instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }

  public static void injectMyPrefs(ActivitySearchAndFollowAthletes instance, CopernicoPrefs_ myPrefs) {
    instance.myPrefs = myPrefs;
  }
}
