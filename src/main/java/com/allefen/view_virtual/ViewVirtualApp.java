/*
 * Builds the virtual-race view module from a Builder that gathers the core service factories, the
 * analytics service and a privacy URL. build() hands the whole Builder to the new instance as its
 * configuration.
 */
package com.allefen.view_virtual;

import android.app.Application;

import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_virtual.ioc.CVServiceFactory;
import com.allefen.view_virtual.service.AnalyticsService;

/**
 * Entry point of the virtual-race view module, built through Builder on the core factories.
 */
public class ViewVirtualApp {

    /** Account the module signs in with by itself, or null; kept across rebuilds. */
    static String autologinUser, autologinPassword;

    /**
     * Each setter returns the builder so calls can be chained before build().
     */
    public static class Builder {
        private final Application application;
        private CVServiceFactory cvServiceFactory;
        private CCServiceFactory ccServiceFactory;
        private CSServiceFactory csServiceFactory;
        private CPServiceFactory cpServiceFactory;
        private AnalyticsService analyticsService;
        private String privacyUrl;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setCvServiceFactory(CVServiceFactory factory) {
            cvServiceFactory = factory;
            return this;
        }

        public Builder setCoreCopernicoFactory(CCServiceFactory factory) {
            ccServiceFactory = factory;
            return this;
        }

        public Builder setCoreSMFactory(CSServiceFactory factory) {
            csServiceFactory = factory;
            return this;
        }

        public Builder setCoreProxyFactory(CPServiceFactory factory) {
            cpServiceFactory = factory;
            return this;
        }

        public Builder setAnalyticsService(AnalyticsService analyticsService) {
            this.analyticsService = analyticsService;
            return this;
        }

        public Builder setPrivacyUrl(String url) {
            privacyUrl = url;
            return this;
        }

        /**
         * Writes the class fields at call time, not at build(), so the account applies to every
         * instance and the last enable or disable call wins.
         */
        public Builder enableAutologin(String user, String password) {
            autologinUser = user;
            autologinPassword = password;
            return this;
        }

        /**
         * Clears both fields, so a later build signs in with no account unless enableAutologin is
         * called again.
         */
        public Builder disableAutologin() {
            autologinUser = null;
            autologinPassword = null;
            return this;
        }

        /**
         * Each call returns a new instance that holds this same builder.
         */
        public ViewVirtualApp build() {
            return new ViewVirtualApp(this);
        }
    }

    private final Builder config;

    /**
     * Private, so instances come only from Builder.build().
     */
    private ViewVirtualApp(Builder config) {
        this.config = config;
    }
}
