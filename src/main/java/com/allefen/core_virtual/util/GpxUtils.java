/*
 * Serialises a stored track into GPX text. A fixed header names the app package, then each item in
 * list order becomes one trkpt with latitude, longitude, elevation and UTC time, and the closing
 * tags end it.
 */
package com.allefen.core_virtual.util;

import android.content.Context;

import com.allefen.core_virtual.model.tracking.CVTrackItem;
import com.allefen.core_virtual.model.tracking.CVTrackList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GpxUtils {

    /**
     * The track's points as a GPX 1.1 document with one track segment, created by the app's
     * package.
     */
    public static String fromTrackList(CVTrackList track, Context context) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The pattern writes a literal Z, so the formatter must run in UTC for the stamp to hold.
        // Item times are read as epoch milliseconds.
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<gpx version=\"1.1\" creator=\"").append(context.getPackageName())
                .append("\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><trkseg>\n");
        for (CVTrackItem item : track.getItems()) {
            // Locale.US forces a dot as the decimal separator, whatever the device locale.
            gpx.append(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>%.1f</ele><time>%s</time></trkpt>\n",
                    item.getLatitude(), item.getLongitude(), item.getAltitude(), time.format(new Date(item.getTime()))));
        }
        return gpx.append("</trkseg></trk>\n</gpx>\n").toString();
    }
}
