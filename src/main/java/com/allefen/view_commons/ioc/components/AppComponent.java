/*
 * Keeps one instance of each of five shared services and hands them out through inject(), which
 * tests the target against every Injectable* interface and calls the matching setter. The tests
 * are independent ifs, so a target that implements several interfaces receives all of those
 * services, one that implements none is left untouched, and a null target matches nothing. Only
 * the analytics service can be swapped after construction; the change reaches targets injected
 * afterwards, while earlier targets keep the instance they were given.
 */
package com.allefen.view_commons.ioc.components;

import com.allefen.core_proxy.service.race.CVRaceService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.service.AnalyticsService;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_commons.service.assets.AssetsService;

/**
 * Hands the shared services to screens of any module: each target gets the services of the
 * Injectable* interfaces it implements.
 */
public class AppComponent {

    private final AppService appService;
    private final AssetsService assetsService;
    private final AppUserService appUserService;
    private final CVRaceService raceService;
    private AnalyticsService analyticsService;

    public AppComponent(AppService appService, AssetsService assetsService, AppUserService appUserService, CVRaceService raceService, AnalyticsService analyticsService) {
        this.appService = appService;
        this.assetsService = assetsService;
        this.appUserService = appUserService;
        this.raceService = raceService;
        this.analyticsService = analyticsService;
    }

    /** Replaces the analytics service handed to the targets injected from now on. */
    public void setAnalyticsService(AnalyticsService analyticsService) {
        this.analyticsService = analyticsService;
    }

    /**
     * The shared activities call this from their view setup, before any code that reads the
     * injected fields.
     */
    public void inject(Object target) {
        if (target instanceof InjectableAppService) {
            ((InjectableAppService) target).setAppService(appService);
        }
        if (target instanceof InjectableAssetsService) {
            ((InjectableAssetsService) target).setAssetsService(assetsService);
        }
        if (target instanceof InjectableAppUserService) {
            ((InjectableAppUserService) target).setAppUserService(appUserService);
        }
        if (target instanceof InjectableVirtualRaceService) {
            ((InjectableVirtualRaceService) target).setVirtualRaceService(raceService);
        }
        if (target instanceof InjectableAnalyticsService) {
            ((InjectableAnalyticsService) target).setAnalyticsService(analyticsService);
        }
    }
}
