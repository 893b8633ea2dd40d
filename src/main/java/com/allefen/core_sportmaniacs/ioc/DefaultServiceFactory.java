/*
 * Wires the six services at construction. It stores the results base URL in a static constant,
 * then creates one OkHttpClient, one Gson and one private SharedPreferences file named
 * core_sportmaniacs, and hands those same objects to the stores and services. Each provide method
 * returns the instance built here, so all callers share it.
 */
package com.allefen.core_sportmaniacs.ioc;

import android.content.Context;
import android.content.SharedPreferences;

import com.allefen.core_sportmaniacs.datastore.athlete.CloudAthleteDataStore;
import com.allefen.core_sportmaniacs.datastore.club.CloudClubDataStore;
import com.allefen.core_sportmaniacs.datastore.inscription.CloudInscriptionDataStore;
import com.allefen.core_sportmaniacs.datastore.photo.CloudPhotoDataStore;
import com.allefen.core_sportmaniacs.datastore.race.CloudRaceDataStore;
import com.allefen.core_sportmaniacs.datastore.ranking.CloudRankingDataStore;
import com.allefen.core_sportmaniacs.datastore.user.CloudUserDataStore;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.inscription.InscriptionService;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.core_sportmaniacs.util.Constants;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

/**
 * Builds the services over the cloud stores of the results API at {@code sportmaniacsApi}
 * (ending in '/'). The live-timing base is not used by these stores.
 */
public class DefaultServiceFactory implements CSServiceFactory {

    private final RaceService raceService;
    private final RankingService rankingService;
    private final AthleteService athleteService;
    private final PhotoService photoService;
    private final InscriptionService inscriptionService;
    private final AppUserService appUserService;

    public DefaultServiceFactory(Context context, String copernicoApi, String sportmaniacsApi) {
        // Set before any store is built. Being static, a second factory replaces it for every user
        // of Constants.
        Constants.BASEURL.BASE_SPORTMANIACS = sportmaniacsApi;
        // The single client and Gson are shared by every store, so all requests share the client's
        // connection pool.
        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();
        // Every store except the user store, and the athlete and user services, get this one file.
        // AthleteService keeps its follow lists here under followed_ keys.
        SharedPreferences prefs = context.getSharedPreferences("core_sportmaniacs", Context.MODE_PRIVATE);
        raceService = new RaceService(new CloudRaceDataStore(client, gson, prefs));
        rankingService = new RankingService(new CloudRankingDataStore(client, gson, prefs));
        // AthleteService gets two stores, athletes and clubs, plus the preferences for its follow
        // lists.
        athleteService = new AthleteService(new CloudAthleteDataStore(client, gson, prefs), new CloudClubDataStore(client, gson, prefs), prefs);
        photoService = new PhotoService(new CloudPhotoDataStore(client, gson, prefs));
        inscriptionService = new InscriptionService(new CloudInscriptionDataStore(client, gson, prefs));
        // The user store is built without the preferences. AppUserService gets them and the shared
        // Gson directly.
        appUserService = new AppUserService(new CloudUserDataStore(client, gson), prefs, gson);
    }

    @Override
    public RaceService provideRaceService() {
        return raceService;
    }

    @Override
    public RankingService provideRankingService() {
        return rankingService;
    }

    @Override
    public AthleteService provideAthleteService() {
        return athleteService;
    }

    @Override
    public PhotoService providePhotoService() {
        return photoService;
    }

    @Override
    public InscriptionService provideInscriptionService() {
        return inscriptionService;
    }

    @Override
    public AppUserService provideAppUserService() {
        return appUserService;
    }
}
