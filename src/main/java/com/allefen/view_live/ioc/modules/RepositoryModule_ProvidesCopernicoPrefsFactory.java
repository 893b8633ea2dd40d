/*
 * Factory for CopernicoPrefs_ that forwards each get to RepositoryModule.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesCopernicoPrefsFactory implements Factory<CopernicoPrefs_> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesCopernicoPrefsFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public CopernicoPrefs_ get() {
    return module.providesCopernicoPrefs();
  }

  /**
   * Used by DaggerAppComponent.initialize. The module reference is kept, so the same
   * RepositoryModule backs every call.
   */
  public static RepositoryModule_ProvidesCopernicoPrefsFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesCopernicoPrefsFactory(module);
  }
}
