package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for the Twitter kit's sign-in: the Twitter sign-in service can't be had here, so
 * every sign-in is refused.
 */
public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Always fails at once, unlike Twitter Kit, which opens sign-in.
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }
}
