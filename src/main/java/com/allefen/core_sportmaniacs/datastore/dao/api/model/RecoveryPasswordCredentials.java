/*
 * Carries only the email given to IUserDataStore.recoveryPassword.
 */
package com.allefen.core_sportmaniacs.datastore.dao.api.model;

public class RecoveryPasswordCredentials {

    private final String email;

    public RecoveryPasswordCredentials(String email) {
        this.email = email;
    }
}
