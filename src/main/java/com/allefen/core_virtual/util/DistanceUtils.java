/*
 * Formats a metre count for display, in metres under 1000 and in kilometres from there.
 */
package com.allefen.core_virtual.util;

import java.util.Locale;

public class DistanceUtils {

    /** "850 m" below a kilometre, else "3.42 km". */
    public static String metersToHuman(double meters) {
        if (meters < 1000) {
            // Locale.US keeps the digits and separators fixed.
            return String.format(Locale.US, "%d m", Math.round(meters));
        }
        return String.format(Locale.US, "%.2f km", meters / 1000);
    }
}
