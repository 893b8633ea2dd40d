/*
 * Holds one static setter that writes the analytics service into an ImageViewerActivity's
 * protected field through package access. The class cannot be instantiated.
 */
package com.allefen.view_rankings.view;

import com.allefen.view_rankings.service.AnalyticsService;

/**
 * The static field setters DaggerAppComponent calls for ImageViewerActivity.
 */
public final class ImageViewerActivity_MembersInjector {
  private ImageViewerActivity_MembersInjector() {}

  public static void injectAnalyticsService(ImageViewerActivity instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
