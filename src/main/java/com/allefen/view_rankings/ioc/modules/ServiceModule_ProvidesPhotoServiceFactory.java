/*
 * Adapts ServiceModule's photo provider to Dagger's Factory interface, keeping the module so that
 * every get() goes through it to csServiceFactory.
 */
package com.allefen.view_rankings.ioc.modules;

import com.allefen.core_sportmaniacs.service.photo.PhotoService;

import dagger.internal.Factory;

/**
 * Calls ServiceModule.providesPhotoService() on every get(); DaggerAppComponent memoizes it.
 */
public final class ServiceModule_ProvidesPhotoServiceFactory implements Factory<PhotoService> {
  private final ServiceModule module;

  private ServiceModule_ProvidesPhotoServiceFactory(ServiceModule module) {
    this.module = module;
  }

  @Override
  public PhotoService get() {
    return module.providesPhotoService();
  }

  /**
   * Instances come only from here, as the constructor is private.
   */
  public static ServiceModule_ProvidesPhotoServiceFactory create(ServiceModule module) {
    return new ServiceModule_ProvidesPhotoServiceFactory(module);
  }
}
