/*
 * Declares the account calls: ask-flags per race name and per email, the logged user, login and
 * register, profile update, profile and race image uploads, password recovery and change, token
 * validation, and clearing the logged user and preferences. Results come through DefaultCallback,
 * except loginBounced and saveProfileImageBounce, which take the result directly.
 */
package com.allefen.core_sportmaniacs.datastore.user;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.ChangePasswordCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.ChangePasswordResponse;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.Credentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.PhotoUserCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.RacePhotoCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.RecoveryPasswordCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.RegisterCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.ResponseSavePhoto;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.TokenCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.UpdateCredentials;
import com.allefen.core_sportmaniacs.model.user.ResponseLogin;
import com.allefen.core_sportmaniacs.model.user.ResponseUpdate;
import com.allefen.core_sportmaniacs.model.user.User;

public interface IUserDataStore {
    void shouldAskForAthlete(String raceName, DefaultCallback<Boolean> callback);
    void askedForAthlete(String raceName, boolean isAthlete, DefaultCallback<Boolean> callback);
    void askedAsAthlete(String raceName, DefaultCallback<Boolean> callback);
    void dontAskForLeads(String email, DefaultCallback<Boolean> callback);
    void askedForLeads(String email, DefaultCallback<Boolean> callback);
    void getLoggedUser(DefaultCallback<User> callback);
    void login(Credentials credentials, DefaultCallback<ResponseLogin> callback);
    void register(RegisterCredentials registerCredentials, String language, DefaultCallback<ResponseLogin> callback);
    /**
     * The callback comes before the authorization and the language. Both trailing arguments are
     * Strings, so swapping them still compiles.
     */
    void updateUser(UpdateCredentials updateCredentials, DefaultCallback<ResponseUpdate> callback, String authorization, String lang);
    void actionBindingSelected(DefaultCallback<String> callback);
    void actionBindingPicked(String actionBindingName, DefaultCallback<Boolean> callback);
    /**
     * Takes the authorization string last, after the callback.
     */
    void saveProfileImage(PhotoUserCredentials photoUserCredentials, DefaultCallback<ResponseSavePhoto> callback, String authorization);
    /**
     * Takes the upload's ResponseSavePhoto directly in place of a callback.
     */
    void saveProfileImageBounce(PhotoUserCredentials photoUserCredentials, String authorization, ResponseSavePhoto entity);
    void saveRaceImage(RacePhotoCredentials racePhotoCredentials, DefaultCallback<ResponseSavePhoto> callback, String authorization);
    /**
     * Answers with ResponseSavePhoto, the same type as the image uploads, and takes the language
     * before the callback.
     */
    void recoveryPassword(RecoveryPasswordCredentials recoveryPasswordCredentials, String lang, DefaultCallback<ResponseSavePhoto> callback);
    void validateToken(TokenCredentials token, DefaultCallback<ResponseLogin> callback);
    /**
     * Like the uploads, the authorization string follows the callback.
     */
    void changePassword(ChangePasswordCredentials changePasswordCredentials, DefaultCallback<ChangePasswordResponse> callback, String authorization);
    /**
     * Takes the ResponseLogin directly in place of a callback.
     */
    void loginBounced(Credentials credentials, ResponseLogin responseLogin);
    void clearLoggedUserAndPreferences();
}
