/*
 * Holds no state. Each call makes a new TwitterService, which DaggerAppComponent then caches per
 * component.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.view_live.service.twitter.TwitterService;

import dagger.Module;
import dagger.Provides;

/**
 * The user's own sessions: Twitter.
 */
@Module
public class UserModule {

    @Provides
    TwitterService providesTwitterService() {
        return new TwitterService();
    }
}
