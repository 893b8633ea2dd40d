package com.allefen.core_sportmaniacs.model.user;

public class UserPhoto {

    /**
     * Named as the API's key, since Gson maps it by field name.
     */
    private String sm;

    /** The small profile image's URL, or null. */
    public String getSm() {
        return sm;
    }
}
