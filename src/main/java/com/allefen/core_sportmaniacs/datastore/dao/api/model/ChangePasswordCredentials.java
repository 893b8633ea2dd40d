/*
 * Carries the old and new password for IUserDataStore.changePassword. Both are final and set only
 * here.
 */
package com.allefen.core_sportmaniacs.datastore.dao.api.model;

public class ChangePasswordCredentials {

    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordCredentials(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
