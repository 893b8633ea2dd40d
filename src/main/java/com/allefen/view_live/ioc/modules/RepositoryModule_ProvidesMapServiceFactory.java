/*
 * Forwards get to RepositoryModule.providesMapService; the result is requested only for
 * ActivityMap.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.service.map.IMapService;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesMapServiceFactory implements Factory<IMapService> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesMapServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public IMapService get() {
    return module.providesMapService();
  }

  /**
   * Same as the constructor; initialize calls this form.
   */
  public static RepositoryModule_ProvidesMapServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesMapServiceFactory(module);
  }
}
