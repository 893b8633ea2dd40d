/*
 * Builder gathers the server URL, an analytics service and the two core service factories; build
 * constructs the app, which creates the Dagger component from ApiModule and ServiceModule and
 * stores itself in the static instance. Screens reach that component through getInstance, so build
 * must run before any of them injects, since getInstance returns null until then. The autologin
 * account lives in static fields that enableAutologin and disableAutologin write at once, and
 * autologin reads them when a screen calls it. launchRace opens the results activity for one race.
 */
package com.allefen.view_rankings;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.Credentials;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_rankings.ioc.components.AppComponent;
import com.allefen.view_rankings.ioc.components.DaggerAppComponent;
import com.allefen.view_rankings.ioc.components.SharedComponents;
import com.allefen.view_rankings.ioc.modules.ApiModule;
import com.allefen.view_rankings.ioc.modules.ServiceModule;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.service.AnalyticsServiceEmpty;
import com.allefen.view_rankings.service.NotificationService;
import com.allefen.view_rankings.view.MainActivity_;

/**
 * Entry point of the results module: built through Builder on the core factories; the last one
 * built is the instance its screens inject from.
 */
public class ViewRankingsApp {

    /** Account the module signs in with by itself, or null; kept across rebuilds. */
    static String autologinUser, autologinPassword;

    /**
     * Replaced on every build; an app built earlier keeps its own component, but getInstance no
     * longer returns it.
     */
    private static ViewRankingsApp instance;

    public static class Builder {
        private final Application application;
        private String urlSportmaniacs;
        private AnalyticsService analyticsService;
        private CSServiceFactory csServiceFactory;
        private CCServiceFactory ccServiceFactory;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder urlSportmaniacs(String url) {
            urlSportmaniacs = url;
            return this;
        }

        public Builder analyticsService(AnalyticsService analyticsService) {
            this.analyticsService = analyticsService;
            return this;
        }

        public Builder coreSportmaniacsFactory(CSServiceFactory factory) {
            csServiceFactory = factory;
            return this;
        }

        public Builder coreCopernicoFactory(CCServiceFactory factory) {
            ccServiceFactory = factory;
            return this;
        }

        /**
         * The static fields change at once rather than at build, so the account applies to
         * autologin calls even if no new build follows.
         */
        public Builder enableAutologin(String user, String password) {
            autologinUser = user;
            autologinPassword = password;
            return this;
        }

        public Builder disableAutologin() {
            autologinUser = null;
            autologinPassword = null;
            return this;
        }

        /** Analytics defaults to an empty implementation. */
        public ViewRankingsApp build() {
            // Assigned before returning, so getInstance returns this app from here on.
            instance = new ViewRankingsApp(this);
            return instance;
        }
    }

    private final AppComponent appComponent;
    private final AthleteService athleteService;

    private ViewRankingsApp(Builder builder) {
        // An unset analytics service becomes AnalyticsServiceEmpty, so ServiceModule always
        // receives an instance.
        AnalyticsService analytics = builder.analyticsService == null ? new AnalyticsServiceEmpty() : builder.analyticsService;
        appComponent = DaggerAppComponent.builder()
                .apiModule(new ApiModule(builder.urlSportmaniacs))
                .serviceModule(new ServiceModule(builder.application, analytics,
                        builder.csServiceFactory, builder.ccServiceFactory))
                .build();
        // coreSportmaniacsFactory must be set before build, because its factory is called here to
        // provide the athlete service.
        athleteService = builder.csServiceFactory.provideAthleteService();
        NotificationService.track(builder.application);
    }

    public static ViewRankingsApp getInstance() {
        return instance;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public SharedComponents getSharedComponents() {
        // Each call builds and injects a fresh SharedComponents, so callers do not share one
        // instance.
        SharedComponents sharedComponents = new SharedComponents();
        appComponent.inject(sharedComponents);
        return sharedComponents;
    }

    /** Signs the autologin account in, as the live map does, when one is set and nobody is logged. */
    public static void autologin(Activity activity, AppUserService appUserService, String pushToken) {
        // Only the user name decides whether autologin runs at all.
        if (autologinUser == null) return;
        appUserService.loggedUser(new UnifiedDefaultCallback<User>() {
            @Override
            public void onResult(boolean success, User user, String error, int code) {
                // Login is tried only when the logged-user lookup fails or returns no user; the
                // login outcome itself goes to an EmptyDefaultCallback.
                if (!success || user == null) {
                    // The credentials carry the device's ANDROID_ID, the app's package name, the
                    // fixed platform "android" and the push token passed in.
                    String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    appUserService.login(new Credentials(autologinUser, autologinPassword, "android", pushToken,
                            androidId, activity.getPackageName()), new EmptyDefaultCallback<>());
                }
            }
        });
    }

    /** For the athlete screen, which is no injection target. */
    public AthleteService getAthleteService() {
        return athleteService;
    }

    /**
     * Opens the race screen for a result: RESULT_OK with {@code MainActivity.EXTRA_RACE_SLUG}.
     * The event (may be null) is preselected; a race group lets the user switch race.
     */
    public void launchRace(Activity activity, String raceId, String eventId, String raceGroup, int requestCode,
                           AppAssets appAssets, NotificationData notificationData) {
        // hasGroup is true only when raceGroup is non-empty per StringUtils.isEmpty;
        // startForResult reports back to activity with requestCode.
        MainActivity_.intent(activity).id_race(raceId).eventId(eventId).race_group(raceGroup)
                .hasGroup(!StringUtils.isEmpty(raceGroup)).appAssets(appAssets)
                .notificationData(notificationData).startForResult(requestCode);
    }
}
