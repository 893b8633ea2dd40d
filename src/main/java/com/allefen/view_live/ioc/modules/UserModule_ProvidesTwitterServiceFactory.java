/*
 * Adapts UserModule.providesTwitterService to Dagger's Factory interface.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.view_live.service.twitter.TwitterService;

import dagger.internal.Factory;

public final class UserModule_ProvidesTwitterServiceFactory implements Factory<TwitterService> {
  private final UserModule module;

  public UserModule_ProvidesTwitterServiceFactory(UserModule module) {
    this.module = module;
  }

  /**
   * Each get yields a new TwitterService. SharedComponents and ActivityMap share one only because
   * the component's DoubleCheck keeps the first.
   */
  @Override
  public TwitterService get() {
    return module.providesTwitterService();
  }

  public static UserModule_ProvidesTwitterServiceFactory create(UserModule module) {
    return new UserModule_ProvidesTwitterServiceFactory(module);
  }
}
