package com.allefen.core_sportmaniacs.datastore.dao.api.model;

/**
 * A profile image: type "profile" and the image as a base64 data URI.
 */
public class PhotoUserCredentials {

    private final String type;
    private final String image;

    /**
     * Both values are kept as given; nothing here checks the type or the data URI's form.
     */
    public PhotoUserCredentials(String type, String image) {
        this.type = type;
        this.image = image;
    }
}
