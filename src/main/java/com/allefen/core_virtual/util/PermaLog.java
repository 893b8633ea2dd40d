package com.allefen.core_virtual.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Debug log that outlives the process: each line goes to Logcat and is appended, with its time,
 * to {@code permalog.txt} in the app's files; the file starts over past 1 MB.
 */
public class PermaLog {

    private static final long MAX_SIZE = 1024 * 1024;

    /**
     * Synchronized on the class, so lines from several threads do not interleave in the file.
     */
    public static synchronized void d(Context context, String message) {
        Log.d("PermaLog", message);
        File file = new File(context.getFilesDir(), "permalog.txt");
        // Appends while the file is under 1 MB; after that, false truncates it and the file
        // restarts with this line.
        try (Writer writer = new FileWriter(file, file.length() < MAX_SIZE)) {
            writer.write(new Date() + " " + message + "\n");
        } catch (IOException e) {
            // Write failures are only logged; the caller never sees them.
            Log.e("PermaLog", "Error writing the log file", e);
        }
    }
}
