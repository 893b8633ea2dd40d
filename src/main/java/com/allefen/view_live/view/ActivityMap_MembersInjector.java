/*
 * Each static method assigns one dependency straight to a field of an ActivityMap, so those fields
 * cannot be private or these assignments would not compile. No method checks for null; whatever
 * the component supplies is stored as it is. Each method touches only its own field, so the order
 * of the calls does not matter.
 */
package com.allefen.view_live.view;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.service.map.IMapService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_live.service.twitter.TwitterService;

/**
 * Sets the @Inject fields of ActivityMap; DaggerAppComponent calls these.
 */
public final class ActivityMap_MembersInjector {

  public static void injectSocketService(ActivityMap instance, SocketService socketService) {
    instance.socketService = socketService;
  }

  public static void injectTwitterService(ActivityMap instance, TwitterService twitterService) {
    instance.twitterService = twitterService;
  }

  public static void injectAppUserService(ActivityMap instance, AppUserService appUserService) {
    instance.appUserService = appUserService;
  }

  public static void injectSubscriptionService(ActivityMap instance, SubscriptionService subscriptionService) {
    instance.subscriptionService = subscriptionService;
  }

  public static void injectRaceService(ActivityMap instance, RaceService raceService) {
    instance.raceService = raceService;
  }

  public static void injectMyPrefs(ActivityMap instance, CopernicoPrefs_ myPrefs) {
    instance.myPrefs = myPrefs;
  }

  /**
   * Written with its full name because another type in the module also has the simple name
   * AthleteService; this one is the sportmaniacs service.
   */
  public static void injectSmAthleteService(ActivityMap instance, com.allefen.core_sportmaniacs.service.athlete.AthleteService smAthleteService) {
    instance.smAthleteService = smAthleteService;
  }

  public static void injectMapService(ActivityMap instance, IMapService mapService) {
    instance.mapService = mapService;
  }
}
