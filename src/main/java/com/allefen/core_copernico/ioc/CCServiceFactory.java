/*
 * Declares one provider for each live-timing service, so views obtain services through this
 * interface rather than building them. DefaultServiceFactory builds every service once in its
 * constructor and hands back that same instance on each call.
 */
package com.allefen.core_copernico.ioc;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.service.athlete.AthleteLocationService;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.map.IMapService;
import com.allefen.core_copernico.service.photo.PhotoService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.ranking.RankingService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.core_copernico.service.virtualraces.VirtualRacesService;

/**
 * The live-timing services the view modules take.
 */
public interface CCServiceFactory {

    CopernicoPrefs_ provideCopernicoPrefs();

    RaceService provideRaceService();

    AthleteService provideAthleteService();

    AthleteLocationService provideAthleteLocationService();

    SubscriptionService provideSubscriptionService();

    RankingService provideRankingService();

    PhotoService providePhotoService();

    /**
     * The map service is returned as its interface, IMapService.
     */
    IMapService provideMapService();

    SocketService provideSocketService();

    VirtualRacesService provideVirtualRacesService();
}
