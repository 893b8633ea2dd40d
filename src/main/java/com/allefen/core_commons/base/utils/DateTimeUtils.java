package com.allefen.core_commons.base.utils;

import java.util.Locale;

public class DateTimeUtils {

    /** A duration as "h:mm:ss", or "mm:ss" under an hour. */
    public static String millisToHuman(long millis) {
        // The sub-second part is dropped: 3725999 ms gives "1:02:05", and 59999 ms gives "00:59".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
