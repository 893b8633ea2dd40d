package com.allefen.core_proxy.ioc;

import com.allefen.core_proxy.service.race.CVRaceService;
import com.allefen.core_proxy.service.race.CVRaceServiceImpl;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

/**
 * Builds the services of the race app-config API on one base URL and race group.
 */
public class CPServiceFactory {

    private final CVRaceServiceImpl raceService;

    public CPServiceFactory(String baseUrl, String raceGroup) {
        // One client and one service live as long as the factory. updateRaceGroup changes the
        // group in place, so services already handed out see it.
        raceService = new CVRaceServiceImpl(new OkHttpClient(), new Gson(), baseUrl, raceGroup);
    }

    public CVRaceService provideRaceService() {
        return raceService;
    }

    public void updateRaceGroup(String raceGroup) {
        raceService.setRaceGroup(raceGroup);
    }
}
