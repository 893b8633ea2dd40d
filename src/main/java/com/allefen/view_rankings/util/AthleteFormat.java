package com.allefen.view_rankings.util;

import android.content.Context;

import com.allefen.core_sportmaniacs.model.athlete.Athlete;
import com.allefen.view_rankings.R;

import java.util.Locale;
import java.util.Map;

/**
 * How the rankings screens write an athlete.
 */
public final class AthleteFormat {

    private AthleteFormat() {
    }

    /** A race time in milliseconds as H:MM:SS; "-" when there is none. */
    public static String time(Long millis) {
        // A null time means no time was recorded; it prints as "-", not as 0:00:00.
        if (millis == null) return "-";
        // Whole seconds only: 3,723,500 ms gives 3,723 s, printed as "1:02:03". Hours never wrap,
        // so 90,000,000 ms prints as "25:00:00".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String name(Athlete athlete) {
        // When there is no surname the name stands alone, with no trailing space.
        return athlete.getSurname() == null ? athlete.getName() : athlete.getName() + " " + athlete.getSurname();
    }

    /** Name, dorsal and positions, then the time at each split passed. */
    public static String details(Context context, Athlete athlete) {
        StringBuilder text = new StringBuilder(context.getString(R.string.vr_athlete_details, name(athlete),
                athlete.getDorsal(), position(athlete.getPos()), position(athlete.getCategoryPos())));
        if (athlete.getTimes() != null) {
            // Splits print in the map's own iteration order, one per line.
            for (Map.Entry<String, Long> split : athlete.getTimes().entrySet()) {
                text.append('\n').append(split.getKey()).append(": ").append(time(split.getValue()));
            }
        }
        return text.toString();
    }

    /**
     * A missing position prints as "-", the same as a missing time.
     */
    private static String position(Integer pos) {
        return pos == null ? "-" : String.valueOf(pos);
    }
}
