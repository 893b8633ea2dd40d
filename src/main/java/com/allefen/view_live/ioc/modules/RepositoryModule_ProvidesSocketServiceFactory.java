/*
 * Factory wrapping RepositoryModule.providesSocketService for the component's provider table.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.service.socket.SocketService;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesSocketServiceFactory implements Factory<SocketService> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesSocketServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * ActivityMap and both classification fragments receive whatever the first successful call here
   * returned.
   */
  @Override
  public SocketService get() {
    return module.providesSocketService();
  }

  public static RepositoryModule_ProvidesSocketServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesSocketServiceFactory(module);
  }
}
