/*
 * Holds the email, password, name and surname sent through IUserDataStore.register, which takes
 * the language as a separate argument.
 */
package com.allefen.core_sportmaniacs.datastore.dao.api.model;

public class RegisterCredentials {

    private final String email;
    private final String password;
    private final String name;
    private final String surname;

    public RegisterCredentials(String email, String password, String name, String surname) {
        this.email = email;
        this.password = password;
        this.name = name;
        this.surname = surname;
    }
}
