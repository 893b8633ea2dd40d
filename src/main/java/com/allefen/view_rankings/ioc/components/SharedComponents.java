package com.allefen.view_rankings.ioc.components;

import com.allefen.view_rankings.service.NotificationService;

import javax.inject.Inject;

/**
 * The rankings services the app itself reaches (the push receiver), filled by AppComponent.
 */
public class SharedComponents {

    /**
     * Package-visible for SharedComponents_MembersInjector; null until AppComponent.inject(this)
     * has run on this object.
     */
    @Inject
    NotificationService notificationService;

    public NotificationService getNotificationService() {
        return notificationService;
    }
}
