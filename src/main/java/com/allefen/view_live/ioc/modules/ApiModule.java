package com.allefen.view_live.ioc.modules;

import android.app.Application;

import dagger.Module;

/**
 * The API side: the live-timing base URL, read when the module is made. The services come from
 * the core factories, so nothing is provided here.
 */
@Module
public class ApiModule {

    private final Application application;
    private final String baseUrl;

    /**
     * Neither argument is checked, so a null Application or base URL is stored as given.
     */
    public ApiModule(Application application, String baseUrl) {
        this.application = application;
        this.baseUrl = baseUrl;
    }
}
