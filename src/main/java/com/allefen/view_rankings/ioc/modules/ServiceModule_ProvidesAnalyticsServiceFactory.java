/*
 * Adapts ServiceModule's analytics provider to Dagger's Factory interface; that provider returns a
 * stored field, so every get() yields the instance the module was constructed with.
 */
package com.allefen.view_rankings.ioc.modules;

import com.allefen.view_rankings.service.AnalyticsService;

import dagger.internal.Factory;

/**
 * Calls ServiceModule.providesAnalyticsService() on every get(); DaggerAppComponent memoizes it.
 */
public final class ServiceModule_ProvidesAnalyticsServiceFactory implements Factory<AnalyticsService> {
  private final ServiceModule module;

  private ServiceModule_ProvidesAnalyticsServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsService get() {
    return module.providesAnalyticsService();
  }

  /**
   * The constructor is private, so instances come only from here.
   */
  public static ServiceModule_ProvidesAnalyticsServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesAnalyticsServiceFactory(module);
  }
}
