/*
 * Builds the whole service graph once, in the constructor, and hands out the resulting shared
 * instances. Every store, the socket service and the virtual-races service run on one HTTP client,
 * and the athlete store is shared. The constructor also writes the endpoints into static fields,
 * so the state it sets reaches beyond this object.
 */
package com.allefen.core_copernico.ioc;

import android.content.Context;
import android.content.SharedPreferences;

import com.allefen.core_copernico.datastore.athlete.CloudAthleteDataStore;
import com.allefen.core_copernico.datastore.dao.api.photo.PhotoApiDaoImpl;
import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.datastore.race.CloudRaceDataStore;
import com.allefen.core_copernico.datastore.ranking.CloudRankingDataStore;
import com.allefen.core_copernico.datastore.subscription.CloudSubscriptionDataStore;
import com.allefen.core_copernico.service.athlete.AthleteLocationService;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.map.IMapService;
import com.allefen.core_copernico.service.map.MapService;
import com.allefen.core_copernico.service.photo.PhotoService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.ranking.RankingService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.core_copernico.service.virtualraces.VirtualRacesService;
import com.allefen.core_copernico.service.virtualraces.VirtualRacesServiceImpl;
import com.allefen.core_copernico.util.Constants;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Points the live-timing API at the given endpoints and builds its services on one OkHttp client
 * with a response cache.
 */
public class DefaultServiceFactory implements CCServiceFactory {

    private final CopernicoPrefs_ copernicoPrefs;
    private final RaceService raceService;
    private final AthleteService athleteService;
    private final AthleteLocationService athleteLocationService;
    private final SubscriptionService subscriptionService;
    private final RankingService rankingService;
    private final PhotoService photoService;
    private final IMapService mapService;
    private final SocketService socketService;
    private final VirtualRacesService virtualRacesService;

    /**
     * @param multiEvent athlete lookups use the "/full" endpoints that hold every event
     */
    public DefaultServiceFactory(Context context, String api, String socket, String virtualApi, Boolean multiEvent) {
        // These are static fields. Constructing a second factory replaces the endpoints for every
        // reader of Constants.BASEURL, not only for this factory's services.
        Constants.BASEURL.BASE = api;
        Constants.BASEURL.BASE_SOCKET = socket;
        Constants.BASEURL.BASE_VIRTUAL = virtualApi;
        // A single client serves all stores and the socket, so they share connections and the
        // response cache. 10 * 1024 * 1024 = 10485760 bytes (10 MiB) of responses are kept in a
        // "copernico" folder under the app's cache dir.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "copernico"), 10 * 1024 * 1024))
                .build();
        Gson gson = new Gson();
        // This private preferences file goes to the four cloud stores and the photo dao; the
        // virtual-races service does not get it.
        SharedPreferences preferences = context.getSharedPreferences("copernico_api", Context.MODE_PRIVATE);
        // Boolean.TRUE.equals turns a null multiEvent into false instead of throwing on unboxing.
        // This one store backs both athleteService and athleteLocationService, so any state it
        // holds is shared between them.
        CloudAthleteDataStore athleteStore = new CloudAthleteDataStore(okHttpClient, gson, preferences, Boolean.TRUE.equals(multiEvent));
        copernicoPrefs = new CopernicoPrefs_(context);
        raceService = new RaceService(new CloudRaceDataStore(okHttpClient, gson, preferences));
        athleteService = new AthleteService(athleteStore);
        athleteLocationService = new AthleteLocationService(athleteStore);
        subscriptionService = new SubscriptionService(new CloudSubscriptionDataStore(okHttpClient, gson, preferences));
        rankingService = new RankingService(new CloudRankingDataStore(okHttpClient, gson, preferences));
        photoService = new PhotoService(new PhotoApiDaoImpl(okHttpClient, gson, preferences));
        // Reads athletes through the athleteService assigned above, so this line must stay after
        // that assignment.
        mapService = new MapService(athleteService);
        // Receives the socket URL as an argument, as well as through the static field set above.
        socketService = new SocketService(socket, okHttpClient);
        // Uses its own base URL and gets no preferences.
        virtualRacesService = new VirtualRacesServiceImpl(okHttpClient, gson, virtualApi);
    }

    /**
     * Each provider returns the instance built in the constructor, so every caller shares it.
     */
    @Override
    public CopernicoPrefs_ provideCopernicoPrefs() {
        return copernicoPrefs;
    }

    @Override
    public RaceService provideRaceService() {
        return raceService;
    }

    @Override
    public AthleteService provideAthleteService() {
        return athleteService;
    }

    @Override
    public AthleteLocationService provideAthleteLocationService() {
        return athleteLocationService;
    }

    @Override
    public SubscriptionService provideSubscriptionService() {
        return subscriptionService;
    }

    @Override
    public RankingService provideRankingService() {
        return rankingService;
    }

    @Override
    public PhotoService providePhotoService() {
        return photoService;
    }

    @Override
    public IMapService provideMapService() {
        return mapService;
    }

    @Override
    public SocketService provideSocketService() {
        return socketService;
    }

    @Override
    public VirtualRacesService provideVirtualRacesService() {
        return virtualRacesService;
    }
}
