/*
 * Assigns a PhotoService, AnalyticsService, RaceService or preferences object directly to the
 * same-named field of a GalleryFragment, one static setter per field, with no null check, so a
 * null argument leaves that field null.
 */
package com.allefen.view_rankings.fragment;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for GalleryFragment.
 */
public final class GalleryFragment_MembersInjector {
  private GalleryFragment_MembersInjector() {}

  public static void injectPhotoService(GalleryFragment instance, PhotoService photoService) {
    instance.photoService = photoService;
  }

  public static void injectAnalyticsService(GalleryFragment instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }

  public static void injectRaceService(GalleryFragment instance, RaceService raceService) {
    instance.raceService = raceService;
  }

  /**
   * myPrefs gets the preferences object from the live-timing core, the only setter here whose type
   * is not a service.
   */
  public static void injectMyPrefs(GalleryFragment instance, CopernicoPrefs_ myPrefs) {
    instance.myPrefs = myPrefs;
  }
}
