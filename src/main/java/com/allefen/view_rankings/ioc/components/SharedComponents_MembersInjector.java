/*
 * Puts the given NotificationService into the package-private field of SharedComponents, the value
 * its getter later returns.
 */
package com.allefen.view_rankings.ioc.components;

import com.allefen.view_rankings.service.NotificationService;

/**
 * The static field setters DaggerAppComponent calls for SharedComponents.
 */
public final class SharedComponents_MembersInjector {
  /**
   * No instances; only the static setter is used.
   */
  private SharedComponents_MembersInjector() {}

  public static void injectNotificationService(SharedComponents instance, NotificationService notificationService) {
    instance.notificationService = notificationService;
  }
}
