/*
 * Factory for PhotoService with no logic of its own: get simply asks the module.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.service.photo.PhotoService;

import dagger.internal.Factory;

public final class RepositoryModule_ProvidesPhotoServiceFactory implements Factory<PhotoService> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidesPhotoServiceFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * Reached only through ActivityMap's injection, via LiveParentActivity's photo field injector.
   */
  @Override
  public PhotoService get() {
    return module.providesPhotoService();
  }

  public static RepositoryModule_ProvidesPhotoServiceFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvidesPhotoServiceFactory(module);
  }
}
