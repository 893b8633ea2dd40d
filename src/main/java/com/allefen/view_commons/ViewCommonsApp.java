/*
 * Wires the shared view layer. The constructor takes the user service and race service from the
 * core factories and builds an HTTP repository for the profiles API. With the analytics service,
 * these go into the app and assets services, all held by one AppComponent. Builder collects the
 * inputs, and build() constructs the app and stores it as the static instance, replacing any
 * earlier one; getInstance returns null before the first build.
 */
package com.allefen.view_commons;

import android.content.Context;

import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.core_proxy.service.race.CVRaceService;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.ioc.components.AppComponent;
import com.allefen.view_commons.repository.app.AppRepository;
import com.allefen.view_commons.service.AnalyticsService;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_commons.service.app.AppServiceImpl;
import com.allefen.view_commons.service.assets.AssetsServiceImpl;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

/**
 * The shared view module: builds the app settings and assets services on the core factories and
 * the profiles API, and hands them to screens through its component. The last one built is the
 * instance.
 */
public class ViewCommonsApp {

    /**
     * Written only by Builder.build() and read by screens through getInstance.
     */
    private static ViewCommonsApp instance;

    private final AppComponent appComponent;

    /**
     * Both core factories must be set on the builder first, since their provide methods are called
     * here. Analytics and the profile URL are passed on as given, null included.
     */
    private ViewCommonsApp(Builder builder) {
        Context context = builder.context;
        AppUserService appUserService = builder.coreSportmaniacsFactory.provideAppUserService();
        CVRaceService raceService = builder.coreProxyFactory.provideRaceService();
        // Each build makes its own HTTP client and Gson for the profiles repository.
        AppRepository appRepository = new AppRepository(new OkHttpClient(), new Gson(), builder.baseProfileUrl);
        AppService appService = new AppServiceImpl(context, appRepository, builder.analyticsService, raceService, appUserService);
        // The assets service receives the same app service instance that the component exposes.
        appComponent = new AppComponent(appService, new AssetsServiceImpl(context, appService), appUserService, raceService, builder.analyticsService);
    }

    public static ViewCommonsApp getInstance() {
        return instance;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public static class Builder {
        private final Context context;
        private CSServiceFactory coreSportmaniacsFactory;
        private CPServiceFactory coreProxyFactory;
        private AnalyticsService analyticsService;
        private String baseProfileUrl;

        public Builder(Context context) {
            this.context = context;
        }

        /** The live-timing services are not used by the shared screens. */
        public Builder coreCopernicoFactory(CCServiceFactory coreCopernicoFactory) {
            // Stores nothing and returns the builder so that calls can still be chained.
            return this;
        }

        public Builder coreSportmaniacsFactory(CSServiceFactory coreSportmaniacsFactory) {
            this.coreSportmaniacsFactory = coreSportmaniacsFactory;
            return this;
        }

        public Builder coreProxyFactory(CPServiceFactory coreProxyFactory) {
            this.coreProxyFactory = coreProxyFactory;
            return this;
        }

        public Builder analyticsService(AnalyticsService analyticsService) {
            this.analyticsService = analyticsService;
            return this;
        }

        /** Base URL of the profiles API, ending in '/'. */
        public Builder baseProfileUrl(String baseProfileUrl) {
            this.baseProfileUrl = baseProfileUrl;
            return this;
        }

        /** The live-timing API is not called by the shared screens. */
        public Builder copernicoUrl(String copernicoUrl) {
            return this;
        }

        public ViewCommonsApp build() {
            instance = new ViewCommonsApp(this);
            return instance;
        }
    }
}
