/*
 * Adapts ServiceModule's ranking provider to Dagger's Factory interface, keeping the module so
 * that every get() goes through it to csServiceFactory.
 */
package com.allefen.view_rankings.ioc.modules;

import com.allefen.core_sportmaniacs.service.ranking.RankingService;

import dagger.internal.Factory;

/**
 * Calls ServiceModule.providesRankingService() on every get(); DaggerAppComponent memoizes it.
 */
public final class ServiceModule_ProvidesRankingServiceFactory implements Factory<RankingService> {
  private final ServiceModule module;

  private ServiceModule_ProvidesRankingServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public RankingService get() {
    return module.providesRankingService();
  }

  /**
   * The only way to build one; the module is stored as given.
   */
  public static ServiceModule_ProvidesRankingServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesRankingServiceFactory(module);
  }
}
