package com.allefen.view_commons.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkUtils {

    /** Opens the link in the app that handles it (the browser for web links). */
    public static void openUrl(Context context, String url) {
        // Uri.parse does not validate the URL. If no app handles the intent, startActivity throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
