package com.allefen.view_rankings.ioc.modules;

import dagger.Module;

/**
 * The results API base URL the module was built for. The services come from the core factory
 * already pointed at it, so the component provides nothing from here.
 */
@Module
public class ApiModule {

    private final String baseUrl;

    public ApiModule(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
