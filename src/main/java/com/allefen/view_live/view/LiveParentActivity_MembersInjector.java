/*
 * Writes the analytics, athlete and photo services into LiveParentActivity's matching fields, one
 * static assignment per field. Sharing the activity's package gives it access to those protected
 * fields.
 */
package com.allefen.view_live.view;

import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.photo.PhotoService;
import com.allefen.view_live.service.analytics.AnalyticsService;

/**
 * Sets the @Inject fields of LiveParentActivity; DaggerAppComponent calls these.
 */
public final class LiveParentActivity_MembersInjector {

  /**
   * Each method touches only its own field, so the calls can run in any order.
   */
  public static void injectAnalyticsService(LiveParentActivity instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }

  public static void injectAthleteService(LiveParentActivity instance, AthleteService athleteService) {
    instance.athleteService = athleteService;
  }

  public static void injectPhotoService(LiveParentActivity instance, PhotoService photoService) {
    instance.photoService = photoService;
  }
}
