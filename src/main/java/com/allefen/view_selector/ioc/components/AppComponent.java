/*
 * Holds the race and analytics services handed to its constructor, plus one NotificationService it
 * creates itself. Each getter returns the same object on every call, and none of the three fields
 * is replaced afterwards.
 */
package com.allefen.view_selector.ioc.components;

import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.view_selector.service.AnalyticsService;
import com.allefen.view_selector.service.NotificationService;

/**
 * The services of the selector module, built once per ViewSelectorApp.
 */
public class AppComponent {

    private final RaceService raceService;
    private final AnalyticsService analyticsService;
    /**
     * Created together with the component, so every new component has a notification service of
     * its own.
     */
    private final NotificationService notificationService = new NotificationService();

    public AppComponent(RaceService raceService, AnalyticsService analyticsService) {
        this.raceService = raceService;
        this.analyticsService = analyticsService;
    }

    public RaceService getRaceService() {
        return raceService;
    }

    public AnalyticsService getAnalyticsService() {
        return analyticsService;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }
}
