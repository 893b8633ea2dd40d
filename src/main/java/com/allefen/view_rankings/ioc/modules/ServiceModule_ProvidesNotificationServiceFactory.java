/*
 * Adapts ServiceModule's notification provider to Dagger's Factory interface; that provider
 * constructs a new object, so two get() calls return two distinct NotificationService instances.
 */
package com.allefen.view_rankings.ioc.modules;

import com.allefen.view_rankings.service.NotificationService;

import dagger.internal.Factory;

/**
 * Calls ServiceModule.providesNotificationService() on every get(); DaggerAppComponent memoizes it.
 */
public final class ServiceModule_ProvidesNotificationServiceFactory implements Factory<NotificationService> {
  private final ServiceModule module;

  private ServiceModule_ProvidesNotificationServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public NotificationService get() {
    return module.providesNotificationService();
  }

  /**
   * The private constructor means every instance comes through this method.
   */
  public static ServiceModule_ProvidesNotificationServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesNotificationServiceFactory(module);
  }
}
