/*
 * Adapts ServiceModule's athlete provider to Dagger's Factory interface, keeping the module so
 * that each get() goes through it to csServiceFactory.
 */
package com.allefen.view_rankings.ioc.modules;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;

import dagger.internal.Factory;

/**
 * Calls ServiceModule.providesAthleteService() on every get(); DaggerAppComponent memoizes it.
 */
public final class ServiceModule_ProvidesAthleteServiceFactory implements Factory<AthleteService> {
  private final ServiceModule module;

  private ServiceModule_ProvidesAthleteServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public AthleteService get() {
    return module.providesAthleteService();
  }

  /**
   * The only way to get an instance; the module argument is stored without a check.
   */
  public static ServiceModule_ProvidesAthleteServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesAthleteServiceFactory(module);
  }
}
