package com.allefen.view_live.util;

import com.allefen.view_live.BuildConfig;

/**
 * Options of the live module, set by ViewLiveApp.Builder; defaults from the module's BuildConfig.
 */
public class Constants {

    /**
     * These fields are static and not final so the builder can overwrite them. Read them only
     * after the module is set up.
     */
    public static class RACE {
        public static String RACES_GROUP = BuildConfig.RACES_GROUP;
        public static String DEFAULT_RACE = BuildConfig.DEFAULT_RACE;
    }

    public static class BASEURL {
        public static String BASE = BuildConfig.BASE_API;
        /** Shared video links are served from the API host. */
        public static String BASE_SHARING = BuildConfig.BASE_API;
    }

    public static class USER {
        public static boolean autoLogin = false;
        /**
         * Unlike the options with defaults, this stays null until it is set.
         */
        public static String userLogin;
        public static String userPassword;
    }

    public static class UI {
        public static boolean hideProfileTab = false;
    }

    public static class URL {
        /**
         * No default; this is null until set.
         */
        public static String privacy;
    }
}
