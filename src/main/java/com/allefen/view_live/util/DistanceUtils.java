package com.allefen.view_live.util;

import java.util.Locale;

/**
 * An average speed in km/h as each sport shows it: running pace per km, swimming pace per 100 m,
 * cycling speed. No speed gives "-".
 */
public class DistanceUtils {

    public static String convertAverageRunning(double kmh) {
        // 3600 divided by km/h gives seconds per km: 12 km/h → 300 s → "5:00 /km".
        return kmh <= 0 ? "-" : pace(3600 / kmh) + " /km";
    }

    public static String convertAverageSwimming(double kmh) {
        // 360 divided by km/h gives seconds per 100 m: 4 km/h → 90 s → "1:30 /100m".
        return kmh <= 0 ? "-" : pace(360 / kmh) + " /100m";
    }

    public static String convertAverageBike(double kmh) {
        return kmh <= 0 ? "-" : String.format(Locale.US, "%.1f km/h", kmh);
    }

    /** "m:ss" of a number of seconds. */
    private static String pace(double seconds) {
        // Rounding happens before splitting into minutes and seconds, so the seconds never show
        // 60.
        long s = Math.round(seconds);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
