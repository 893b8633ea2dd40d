/*
 * Carries the single token given to IUserDataStore.validateToken.
 */
package com.allefen.core_sportmaniacs.datastore.dao.api.model;

public class TokenCredentials {

    private final String token;

    public TokenCredentials(String token) {
        this.token = token;
    }
}
