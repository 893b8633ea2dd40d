package com.allefen.view_live.ioc.modules;

import com.allefen.view_live.service.analytics.AnalyticsService;

import dagger.internal.Factory;

/**
 * get returns the AnalyticsService stored in the module, so every call yields the same object even
 * without DoubleCheck.
 */
public final class ServiceModule_ProvidesAnalyticsServiceFactory implements Factory<AnalyticsService> {
  private final ServiceModule module;

  public ServiceModule_ProvidesAnalyticsServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsService get() {
    return module.providesAnalyticsService();
  }

  public static ServiceModule_ProvidesAnalyticsServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesAnalyticsServiceFactory(module);
  }
}
