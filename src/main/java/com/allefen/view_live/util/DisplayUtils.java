package com.allefen.view_live.util;

import android.graphics.Color;

public class DisplayUtils {

    /** The colour of a "#rrggbb"/"#aarrggbb" string, or fallback when it is empty or bad. */
    public static int strToColor(String color, int fallback) {
        // Null, empty and unparseable strings all throw inside parseColor; each one yields
        // fallback.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }
}
