/*
 * Declares one accessor per service. In DefaultServiceFactory each accessor returns the single
 * instance built in its constructor, so every caller shares that service's state.
 */
package com.allefen.core_sportmaniacs.ioc;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.inscription.InscriptionService;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;

/**
 * The services of the results and accounts API that the view modules use.
 */
public interface CSServiceFactory {
    RaceService provideRaceService();
    RankingService provideRankingService();
    AthleteService provideAthleteService();
    PhotoService providePhotoService();
    InscriptionService provideInscriptionService();
    AppUserService provideAppUserService();
}
