/*
 * Holds the login request for IUserDataStore.login and loginBounced: the account's email and
 * password plus platform, pushToken, deviceId and app. Every field is final and has no getter.
 */
package com.allefen.core_sportmaniacs.datastore.dao.api.model;

public class Credentials {

    private final String email;
    private final String password;
    private final String platform;
    private final String pushToken;
    private final String deviceId;
    private final String app;

    public Credentials(String email, String password, String platform, String pushToken, String deviceId, String app) {
        this.email = email;
        this.password = password;
        this.platform = platform;
        this.pushToken = pushToken;
        this.deviceId = deviceId;
        this.app = app;
    }
}
