package com.allefen.view_live.util;

import java.util.Locale;

public class TimesUtil {

    /** "h:mm:ss" of a duration in ms. */
    public static String convertMillisInHours(long millis) {
        // Same output as TimeFormat.format, but with no "--" case. For example, 3723000 ms gives
        // "1:02:03".
        long s = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
