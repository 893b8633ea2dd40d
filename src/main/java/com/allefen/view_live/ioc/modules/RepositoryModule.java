/*
 * Turns a core_copernico CCServiceFactory into Dagger provider methods for eight services and the
 * preferences object, each delegating to the matching factory call without caching. Whether the
 * factory hands back a new or a shared object is up to the factory. The component calls each
 * method until one returns, then reuses that result.
 */
package com.allefen.view_live.ioc.modules;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_copernico.service.athlete.AthleteLocationService;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.map.IMapService;
import com.allefen.core_copernico.service.photo.PhotoService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.ranking.RankingService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;

import dagger.Module;
import dagger.Provides;

/**
 * The live-timing services and preferences, from the core_copernico factory.
 */
@Module
public class RepositoryModule {

    /**
     * Not null-checked: a null factory surfaces as a NullPointerException from the first provider
     * method, inside whichever inject call first needs a repository service.
     */
    private final CCServiceFactory factory;

    public RepositoryModule(CCServiceFactory factory) {
        this.factory = factory;
    }

    @Provides
    CopernicoPrefs_ providesCopernicoPrefs() {
        return factory.provideCopernicoPrefs();
    }

    @Provides
    RaceService providesRaceService() {
        return factory.provideRaceService();
    }

    @Provides
    AthleteService providesAthleteService() {
        return factory.provideAthleteService();
    }

    @Provides
    AthleteLocationService providesAthleteLocationService() {
        return factory.provideAthleteLocationService();
    }

    @Provides
    SubscriptionService providesSubscriptionService() {
        return factory.provideSubscriptionService();
    }

    @Provides
    RankingService providesRankingService() {
        return factory.provideRankingService();
    }

    @Provides
    PhotoService providesPhotoService() {
        return factory.providePhotoService();
    }

    @Provides
    IMapService providesMapService() {
        return factory.provideMapService();
    }

    @Provides
    SocketService providesSocketService() {
        return factory.provideSocketService();
    }
}
