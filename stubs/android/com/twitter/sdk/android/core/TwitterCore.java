package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's core singleton.
 */
public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }
}
