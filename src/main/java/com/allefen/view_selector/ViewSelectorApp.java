package com.allefen.view_selector;

import android.app.Application;

import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_virtual.ioc.CVServiceFactory;
import com.allefen.view_live.util.Constants;
import com.allefen.view_selector.ioc.components.AppComponent;
import com.allefen.view_selector.ioc.scope.BaseUrlUpgradeable;
import com.allefen.view_selector.service.AnalyticsService;

/**
 * Entry point of the race selector: the races of the app's race group, each opened in the live or
 * the results module, and the settings the app is told about through its listener. The last one
 * built is the instance its screens use.
 */
public class ViewSelectorApp {

    /** What the app hears from the selector's settings. */
    public interface OnUpdateListener {
        void onUpdateAppUser(String user, String password);

        void onRaceGroupUpdate(String newRaceGroup);
    }

    /** The settings last sent to the app (null: its defaults); kept across rebuilds. */
    static String copernicoApi, copernicoSocket, sportmaniacsApi, privacyUrl, user, password;

    /**
     * Null until the first build; each build replaces it.
     */
    private static ViewSelectorApp instance;

    public static class Builder {
        private final Application application;
        private final OnUpdateListener listener;
        private final BaseUrlUpgradeable upgradeable;
        private CCServiceFactory ccServiceFactory;
        private CSServiceFactory csServiceFactory;
        private CPServiceFactory cpServiceFactory;
        private CVServiceFactory cvServiceFactory;
        private AnalyticsService analyticsService;

        /**
         * One object must implement both interfaces. It is kept twice, once under each type.
         */
        public <L extends OnUpdateListener & BaseUrlUpgradeable> Builder(Application application, L listener) {
            this.application = application;
            this.listener = listener;
            this.upgradeable = listener;
        }

        public Builder coreCopernicoModule(CCServiceFactory factory) {
            ccServiceFactory = factory;
            return this;
        }

        public Builder coreSportmaniacsModule(CSServiceFactory factory) {
            csServiceFactory = factory;
            return this;
        }

        public Builder coreProxyModule(CPServiceFactory factory) {
            cpServiceFactory = factory;
            return this;
        }

        public Builder analyticsService(AnalyticsService analyticsService) {
            this.analyticsService = analyticsService;
            return this;
        }

        public Builder virtualServiceModule(CVServiceFactory factory) {
            cvServiceFactory = factory;
            return this;
        }

        public ViewSelectorApp build() {
            // Every build replaces the instance the screens get from getInstance.
            instance = new ViewSelectorApp(this);
            return instance;
        }
    }

    private final OnUpdateListener listener;
    private final BaseUrlUpgradeable upgradeable;
    private final AppComponent appComponent;

    private ViewSelectorApp(Builder builder) {
        listener = builder.listener;
        upgradeable = builder.upgradeable;
        // coreSportmaniacsModule must be set before build; only its race service is used here.
        // analyticsService passes through as is, null if never set.
        appComponent = new AppComponent(builder.csServiceFactory.provideRaceService(), builder.analyticsService);
    }

    public static ViewSelectorApp getInstance() {
        return instance;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /** The app's race group, which it keeps in the live module. */
    public String getRaceGroup() {
        // Not stored by applySettings; the live module's constant is the only source.
        return Constants.RACE.RACES_GROUP;
    }

    /** The settings last sent, in the order of {@link #applySettings}. */
    public String[] getSettings() {
        // Indexes 0 to 6 match the parameters of applySettings: race group, the four endpoints,
        // user, password.
        return new String[]{getRaceGroup(), copernicoApi, copernicoSocket, sportmaniacsApi, privacyUrl, user, password};
    }

    /**
     * Sends the settings to the app: the endpoints first, since rebuilding the modules resets the
     * race group, then the race group and the user (an empty user turns autologin off).
     */
    public void applySettings(String raceGroup, String copernicoApi, String copernicoSocket,
                              String sportmaniacsApi, String privacyUrl, String user, String password) {
        // Stored before notifying the app, so getSettings already returns the new values during
        // the calls below.
        ViewSelectorApp.copernicoApi = copernicoApi;
        ViewSelectorApp.copernicoSocket = copernicoSocket;
        ViewSelectorApp.sportmaniacsApi = sportmaniacsApi;
        ViewSelectorApp.privacyUrl = privacyUrl;
        ViewSelectorApp.user = user;
        ViewSelectorApp.password = password;
        upgradeable.updateBaseUrl(copernicoApi, copernicoSocket, sportmaniacsApi, privacyUrl);
        listener.onRaceGroupUpdate(raceGroup);
        listener.onUpdateAppUser(user, password);
    }
}
