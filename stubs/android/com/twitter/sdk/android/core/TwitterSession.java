package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's user session: only what the app stores of it (as JSON).
 */
public class TwitterSession {

    private long userId;
    private String userName;

    /**
     * Takes no auth token, unlike Twitter Kit's TwitterSession.
     */
    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
