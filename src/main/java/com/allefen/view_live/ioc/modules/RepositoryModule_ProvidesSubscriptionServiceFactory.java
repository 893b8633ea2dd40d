/*
 * Dagger Factory for SubscriptionService: it stores the module and asks it on each get.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.service.subscription.SubscriptionService;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesSubscriptionServiceFactory implements Factory<SubscriptionService> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesSubscriptionServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * Shared by SharedComponents, ActivityMap and the search screen through one cached provider in
   * the component.
   */
  @Override
  public SubscriptionService get() {
    return module.providesSubscriptionService();
  }

  public static RepositoryModule_ProvidesSubscriptionServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesSubscriptionServiceFactory(module);
  }
}
