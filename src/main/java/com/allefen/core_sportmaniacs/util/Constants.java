package com.allefen.core_sportmaniacs.util;

public class Constants {

    /**
     * Not final: it holds whatever was last assigned, null until then.
     */
    public static class BASEURL {
        /** Base of the results and accounts API, ending in '/'; set by the service factory. */
        public static String BASE_SPORTMANIACS;
    }
}
