package com.allefen.view_live.ioc.modules;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;

import dagger.internal.Factory;

/**
 * Produces the core_sportmaniacs AthleteService. Each get calls the module again, and the
 * component caches the first result.
 */
public final class ServiceModule_ProvidesSmAthleteServiceFactory implements Factory<AthleteService> {
  private final ServiceModule module;

  public ServiceModule_ProvidesSmAthleteServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public AthleteService get() {
    return module.providesSmAthleteService();
  }

  public static ServiceModule_ProvidesSmAthleteServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesSmAthleteServiceFactory(module);
  }
}
