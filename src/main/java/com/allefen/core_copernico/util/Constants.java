package com.allefen.core_copernico.util;

import com.allefen.core_copernico.BuildConfig;

/**
 * Endpoints of the live-timing API; DefaultServiceFactory points them at the app's endpoints.
 * Each ends in '/'.
 */
public class Constants {

    public static class BASEURL {
        /**
         * These are not final, so they can be reassigned while the app runs.
         */
        public static String BASE = BuildConfig.BASE_API;
        public static String BASE_SOCKET = BuildConfig.BASE_SOCKET;
        public static String BASE_VIRTUAL = BuildConfig.BASE_VIRTUAL;
    }
}
