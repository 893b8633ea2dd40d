/*
 * Supplies the rankings screens' dependencies to Dagger from four objects handed in at
 * construction, and holds no other state. Each delegating provider asks its factory again every
 * time it runs, and the analytics provider returns the very instance passed to the constructor.
 */
package com.allefen.view_rankings.ioc.modules;

import android.content.Context;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.service.NotificationService;

import dagger.Module;
import dagger.Provides;

/**
 * The services of the rankings screens: the results API ones from the core results factory, the
 * preferences from the live-timing factory.
 */
@Module
public class ServiceModule {

    private final Context context;
    private final AnalyticsService analyticsService;
    private final CSServiceFactory csServiceFactory;
    private final CCServiceFactory ccServiceFactory;

    /**
     * All four arguments are kept as given without null checks; a null factory only fails later,
     * when a provider that uses it runs.
     */
    public ServiceModule(Context context, AnalyticsService analyticsService,
                         CSServiceFactory csServiceFactory, CCServiceFactory ccServiceFactory) {
        this.context = context;
        this.analyticsService = analyticsService;
        this.csServiceFactory = csServiceFactory;
        this.ccServiceFactory = ccServiceFactory;
    }

    @Provides
    public RankingService providesRankingService() {
        // Whether repeated calls share one RankingService depends on csServiceFactory, not on this
        // module.
        return csServiceFactory.provideRankingService();
    }

    @Provides
    public RaceService providesRaceService() {
        return csServiceFactory.provideRaceService();
    }

    @Provides
    public AnalyticsService providesAnalyticsService() {
        return analyticsService;
    }

    @Provides
    public AthleteService providesAthleteService() {
        return csServiceFactory.provideAthleteService();
    }

    @Provides
    public PhotoService providesPhotoService() {
        return csServiceFactory.providePhotoService();
    }

    @Provides
    public CopernicoPrefs_ provideCopernicoPrefs() {
        return ccServiceFactory.provideCopernicoPrefs();
    }

    @Provides
    public NotificationService providesNotificationService() {
        // Each call builds a new NotificationService; its constructor keeps only the application
        // context derived from this context.
        return new NotificationService(context);
    }
}
