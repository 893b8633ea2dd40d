package com.allefen.core_sportmaniacs.model.user;

/**
 * An account; the token is the session the login gave, sent as the authorization header.
 */
public class User {

    private String id;
    private String email;
    private String name;
    private String surname;
    private String phone;
    /**
     * Pass it as the authorization argument of updateUser, saveProfileImage, saveRaceImage and
     * changePassword.
     */
    private String token;
    private UserPhoto userPhoto;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public UserPhoto getUserPhoto() {
        return userPhoto;
    }
}
