package com.allefen.view_live.util;

import java.util.Locale;

public class TimeFormat {

    /** "h:mm:ss" of a time in ms; "--" when there is none. */
    public static String format(Long ms) {
        if (ms == null) {
            return "--";
        }
        // Truncates to whole seconds and never wraps the hours: 90061000 ms gives "25:01:01".
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
