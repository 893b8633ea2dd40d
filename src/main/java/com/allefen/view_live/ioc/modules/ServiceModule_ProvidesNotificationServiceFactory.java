package com.allefen.view_live.ioc.modules;

import com.allefen.view_live.service.NotificationService;

import dagger.internal.Factory;

/**
 * Each get builds a new NotificationService through the module; only the DoubleCheck wrapper in
 * the component keeps it to one instance.
 */
public final class ServiceModule_ProvidesNotificationServiceFactory implements Factory<NotificationService> {
  private final ServiceModule module;

  public ServiceModule_ProvidesNotificationServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public NotificationService get() {
    return module.providesNotificationService();
  }

  public static ServiceModule_ProvidesNotificationServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesNotificationServiceFactory(module);
  }
}
