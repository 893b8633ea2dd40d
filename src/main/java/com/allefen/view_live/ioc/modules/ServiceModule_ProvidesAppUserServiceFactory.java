package com.allefen.view_live.ioc.modules;

import com.allefen.core_sportmaniacs.service.user.AppUserService;

import dagger.internal.Factory;

/**
 * Each get calls providesAppUserService, which asks CSServiceFactory again; the component's
 * DoubleCheck makes that happen only once.
 */
public final class ServiceModule_ProvidesAppUserServiceFactory implements Factory<AppUserService> {
  private final ServiceModule module;

  public ServiceModule_ProvidesAppUserServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public AppUserService get() {
    return module.providesAppUserService();
  }

  public static ServiceModule_ProvidesAppUserServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesAppUserServiceFactory(module);
  }
}
