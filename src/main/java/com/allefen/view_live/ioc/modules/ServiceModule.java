/*
 * Supplies four services: the analytics object passed in by the caller, the account and athlete
 * services from the core_sportmaniacs CSServiceFactory, and a NotificationService built from the
 * stored Context. Only the analytics method returns one fixed object. The others ask their factory
 * or construct anew on each call, and the component's cache is what keeps one per component.
 */
package com.allefen.view_live.ioc.modules;

import android.content.Context;

import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_live.service.NotificationService;
import com.allefen.view_live.service.analytics.AnalyticsService;

import dagger.Module;
import dagger.Provides;

/**
 * The host's analytics, the account services and the live notification service.
 */
@Module
public class ServiceModule {

    private final Context context;
    private final AnalyticsService analyticsService;
    private final CSServiceFactory csServiceFactory;
    private final CCServiceFactory ccServiceFactory;

    public ServiceModule(Context context, AnalyticsService analyticsService,
                         CSServiceFactory csServiceFactory, CCServiceFactory ccServiceFactory) {
        this.context = context;
        this.analyticsService = analyticsService;
        this.csServiceFactory = csServiceFactory;
        this.ccServiceFactory = ccServiceFactory;
    }

    /**
     * Returns the constructor argument, so every component built with this module shares one
     * AnalyticsService.
     */
    @Provides
    AnalyticsService providesAnalyticsService() {
        return analyticsService;
    }

    @Provides
    AppUserService providesAppUserService() {
        return csServiceFactory.provideAppUserService();
    }

    /**
     * This is the core_sportmaniacs AthleteService, a different type from RepositoryModule's
     * core_copernico one.
     */
    @Provides
    AthleteService providesSmAthleteService() {
        return csServiceFactory.provideAthleteService();
    }

    /**
     * A new instance per call, so two components built from this module get two
     * NotificationService objects.
     */
    @Provides
    NotificationService providesNotificationService() {
        return new NotificationService(context);
    }
}
