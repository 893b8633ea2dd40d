/*
 * Dagger Factory for the core_copernico AthleteService, holding the module it delegates to.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.service.athlete.AthleteService;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesAthleteServiceFactory implements Factory<AthleteService> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesAthleteServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * Calls through on each get; the component's DoubleCheck keeps the first result.
   */
  @Override
  public AthleteService get() {
    return module.providesAthleteService();
  }

  /**
   * Static helper used by initialize, equivalent to calling the constructor.
   */
  public static RepositoryModule_ProvidesAthleteServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesAthleteServiceFactory(module);
  }
}
