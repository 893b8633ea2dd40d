package com.allefen.core_sportmaniacs.datastore.dao.api.model;

/**
 * The profile fields to change; null ones are left as they are.
 */
public class UpdateCredentials {

    private final String name;
    private final String surname;
    private final String phone;

    /**
     * No field is required; all three null makes a request that changes nothing.
     */
    public UpdateCredentials(String name, String surname, String phone) {
        this.name = name;
        this.surname = surname;
        this.phone = phone;
    }
}
