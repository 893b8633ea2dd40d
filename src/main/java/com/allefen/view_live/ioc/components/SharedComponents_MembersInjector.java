/*
 * Assigns each argument straight to the matching SharedComponents field, with no null check, so a
 * null service is stored as is and a repeated call replaces the earlier value. The class holds no
 * state, and DaggerAppComponent calls all five methods in one inject pass.
 */
package com.allefen.view_live.ioc.components;

import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.view_live.service.NotificationService;
import com.allefen.view_live.service.analytics.AnalyticsService;
import com.allefen.view_live.service.twitter.TwitterService;

/**
 * Sets the @Inject fields of SharedComponents; DaggerAppComponent calls these.
 */
public final class SharedComponents_MembersInjector {

  public static void injectAnalyticsService(SharedComponents instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }

  /**
   * The RaceService stored here is the same cached object that every other target of the component
   * receives.
   */
  public static void injectCopernicoRaceService(SharedComponents instance, RaceService copernicoRaceService) {
    instance.copernicoRaceService = copernicoRaceService;
  }

  public static void injectSubscriptionService(SharedComponents instance, SubscriptionService subscriptionService) {
    instance.subscriptionService = subscriptionService;
  }

  public static void injectTwitterService(SharedComponents instance, TwitterService twitterService) {
    instance.twitterService = twitterService;
  }

  public static void injectNotificationService(SharedComponents instance, NotificationService notificationService) {
    instance.notificationService = notificationService;
  }
}
