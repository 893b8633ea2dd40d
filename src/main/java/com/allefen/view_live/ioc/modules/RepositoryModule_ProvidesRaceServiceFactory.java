/*
 * Factory for RaceService, the dependency requested by the most targets in DaggerAppComponent.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.service.race.RaceService;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesRaceServiceFactory implements Factory<RaceService> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesRaceServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * Not memoized here; DoubleCheck makes the module's result stick once per component.
   */
  @Override
  public RaceService get() {
    return module.providesRaceService();
  }

  public static RepositoryModule_ProvidesRaceServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesRaceServiceFactory(module);
  }
}
