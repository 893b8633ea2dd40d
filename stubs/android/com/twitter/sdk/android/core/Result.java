package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's call result.
 */
public class Result<T> {

    /**
     * Carries no HTTP response, unlike Twitter Kit's Result.
     */
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
