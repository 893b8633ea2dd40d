/*
 * Factory for RankingService, delegating to the module on every get.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.service.ranking.RankingService;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesRankingServiceFactory implements Factory<RankingService> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesRankingServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * FragmentResultsExt is the only target that triggers this, and only on its first injection per
   * component.
   */
  @Override
  public RankingService get() {
    return module.providesRankingService();
  }

  public static RepositoryModule_ProvidesRankingServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesRankingServiceFactory(module);
  }
}
