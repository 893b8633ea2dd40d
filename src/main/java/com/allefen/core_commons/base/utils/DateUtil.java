package com.allefen.core_commons.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** ISO 8601 with the zone offset, e.g. "2026-12-13T09:41:07+0100". */
    public static String calendarToString(Calendar calendar) {
        // Locale.US keeps ASCII digits; the offset comes from the calendar's zone, not the
        // device's.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /** The clock time ("HH:mm", device zone) of an instant in epoch milliseconds. */
    public static String getTimeFromMillis(long millis) {
        // Built on each call, so no SimpleDateFormat instance is ever shared between threads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
