package com.allefen.core_virtual.ioc;

import android.content.Context;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_copernico.model.Location;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.virtualraces.VirtualRacesService;
import com.allefen.core_copernico.service.virtualraces.VirtualRacesServiceImpl;
import com.allefen.core_virtual.service.analytics.CVAnalyticsService;
import com.allefen.stubs.server.StandInServer;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

/** Builds the factory as App does, on the stand-in server (none: an address that refuses). */
public class CVServiceFactories {

    public static CVServiceFactory build(Context context, StandInServer server, CVAnalyticsService analytics) {
        String storage = server == null ? "http://127.0.0.1:9/" : server.baseUrl("storage");
        String virtual = server == null ? "http://127.0.0.1:9/" : server.baseUrl("virtual");
        CCServiceFactory copernico = new CCServiceFactory() {
            public AthleteService provideAthleteService() {
                return null;
            }

            public VirtualRacesService provideVirtualRacesService() {
                return new VirtualRacesServiceImpl(new OkHttpClient(), new Gson(), virtual);
            }
        };
        return new CVServiceFactory(context, storage, virtual, copernico, analytics);
    }
}
