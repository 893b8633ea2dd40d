/*
 * Adapts ServiceModule's race provider to Dagger's Factory interface, keeping the module so that
 * every get() goes through it to csServiceFactory.
 */
package com.allefen.view_rankings.ioc.modules;

import com.allefen.core_sportmaniacs.service.race.RaceService;

import dagger.internal.Factory;

/**
 * Calls ServiceModule.providesRaceService() on every get(); DaggerAppComponent memoizes it.
 */
public final class ServiceModule_ProvidesRaceServiceFactory implements Factory<RaceService> {
  private final ServiceModule module;

  private ServiceModule_ProvidesRaceServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public RaceService get() {
    return module.providesRaceService();
  }

  /**
   * Instances come only from here, as the constructor is private.
   */
  public static ServiceModule_ProvidesRaceServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesRaceServiceFactory(module);
  }
}
