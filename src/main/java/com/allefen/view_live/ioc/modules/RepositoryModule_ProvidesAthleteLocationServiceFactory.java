/*
 * Adapts RepositoryModule.providesAthleteLocationService to Dagger's Factory interface so
 * DaggerAppComponent can wrap it in DoubleCheck.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.service.athlete.AthleteLocationService;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesAthleteLocationServiceFactory implements Factory<AthleteLocationService> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesAthleteLocationServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * No caching here: every call reaches the module and so the core factory. Only
   * FragmentClassificationAthlete's injection leads here.
   */
  @Override
  public AthleteLocationService get() {
    return module.providesAthleteLocationService();
  }

  public static RepositoryModule_ProvidesAthleteLocationServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesAthleteLocationServiceFactory(module);
  }
}
