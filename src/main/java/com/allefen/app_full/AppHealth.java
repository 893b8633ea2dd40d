package com.allefen.app_full;

import android.app.Application;

/**
 * The application's health record: created first in App.onCreate, it keeps when the process
 * started.
 */
public class AppHealth {

    private final Application application;
    /**
     * Taken when this object is constructed, so it records that moment and not the moment of a
     * later call.
     */
    private final long startedAt = System.currentTimeMillis();

    public AppHealth(Application application) {
        this.application = application;
    }
}
