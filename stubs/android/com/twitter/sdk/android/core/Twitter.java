package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for the Twitter kit's entry point (twitter-core is not served): nothing to set up.
 */
public class Twitter {

    /**
     * Does nothing, unlike Twitter Kit, which loads its configuration.
     */
    public static void initialize(Context context) {
    }
}
