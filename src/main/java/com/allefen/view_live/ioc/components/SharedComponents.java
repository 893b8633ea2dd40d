/*
 * Holds five live services in package-private fields that SharedComponents_MembersInjector writes
 * and the getters read. Every getter returns null until
 * DaggerAppComponent.inject(SharedComponents) has run on the instance.
 */
package com.allefen.view_live.ioc.components;

import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.view_live.service.NotificationService;
import com.allefen.view_live.service.analytics.AnalyticsService;
import com.allefen.view_live.service.twitter.TwitterService;

import javax.inject.Inject;

/**
 * The live module's services handed out to the host app and to ViewLiveApp itself.
 */
public class SharedComponents {

    /**
     * Package-private rather than private so the injector in this package can assign it directly.
     */
    @Inject
    AnalyticsService analyticsService;
    @Inject
    RaceService copernicoRaceService;
    @Inject
    SubscriptionService subscriptionService;
    @Inject
    TwitterService twitterService;
    @Inject
    NotificationService notificationService;

    public AnalyticsService getAnalyticsService() {
        return analyticsService;
    }

    public RaceService getCopernicoRaceService() {
        return copernicoRaceService;
    }

    public SubscriptionService getSubscriptionService() {
        return subscriptionService;
    }

    public TwitterService getTwitterService() {
        return twitterService;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }
}
