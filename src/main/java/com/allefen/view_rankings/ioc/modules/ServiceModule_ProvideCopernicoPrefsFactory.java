/*
 * Adapts ServiceModule's preferences provider to Dagger's Factory interface, keeping the module
 * itself and not a result, so that each get() asks ccServiceFactory again.
 */
package com.allefen.view_rankings.ioc.modules;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;

import dagger.internal.Factory;

/**
 * Calls ServiceModule.provideCopernicoPrefs() on every get(); DaggerAppComponent memoizes it.
 */
public final class ServiceModule_ProvideCopernicoPrefsFactory implements Factory<CopernicoPrefs_> {
  private final ServiceModule module;

  private ServiceModule_ProvideCopernicoPrefsFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public CopernicoPrefs_ get() {
    return module.provideCopernicoPrefs();
  }

  /**
   * The sole way to build one, since the constructor is private.
   */
  public static ServiceModule_ProvideCopernicoPrefsFactory create(ServiceModule module) {
    return new ServiceModule_ProvideCopernicoPrefsFactory(module);
  }
}
