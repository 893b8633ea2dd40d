package com.allefen.core_commons.base.utils;

import android.net.Uri;

public class YoutubeUtils {

    /** Trims the URL and gives it a scheme when it has none ("youtu.be/x" → "https://youtu.be/x"). */
    public static String correctUrl(String url) {
        if (url == null) return null;
        url = url.trim();
        return url.startsWith("http://") || url.startsWith("https://") ? url : "https://" + url;
    }

    /**
     * The video id of a YouTube link: the "v" parameter of a watch URL, or the last path segment
     * of short, embed and live links; null when there is none.
     */
    public static String getId(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("v");
        return id != null ? id : uri.getLastPathSegment();
    }
}
