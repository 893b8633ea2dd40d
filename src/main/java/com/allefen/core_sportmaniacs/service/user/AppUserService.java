package com.allefen.core_sportmaniacs.service.user;

import android.content.SharedPreferences;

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
import com.allefen.core_sportmaniacs.datastore.user.IUserDataStore;
import com.allefen.core_sportmaniacs.model.SmResponse;
import com.allefen.core_sportmaniacs.model.user.ResponseLogin;
import com.allefen.core_sportmaniacs.model.user.ResponseUpdate;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_commons.base.dao.api.MainThreadCallback;
import com.google.gson.Gson;

/**
 * The account calls of the results API, answered on the main thread. The logged user (with its
 * session token) and the choices the app remembers are kept on the device and answered at once,
 * on the calling thread, since the API keeps none of them and callers block on some.
 */
public class AppUserService {

    /**
     * Preference key of the logged user, kept as Gson JSON of User.
     */
    private static final String LOGGED_USER = "logged_user";
    private static final String ACTION_BINDING = "action_binding";

    private final IUserDataStore cloud;
    private final SharedPreferences prefs;
    private final Gson gson;

    public AppUserService(IUserDataStore cloud, SharedPreferences prefs, Gson gson) {
        this.cloud = cloud;
        this.prefs = prefs;
        this.gson = gson;
    }

    /** The logged user, or null when nobody is logged. */
    public void loggedUser(DefaultCallback<User> callback) {
        // Read straight from preferences on the calling thread; the callback runs before this
        // returns.
        String json = prefs.getString(LOGGED_USER, null);
        callback.onSuccess(json == null ? null : gson.fromJson(json, User.class));
    }

    public void login(Credentials credentials, DefaultCallback<ResponseLogin> callback) {
        // On an accepted answer the returned user replaces the stored one; see keepingUser.
        cloud.login(credentials, keepingUser(callback));
    }

    public void register(RegisterCredentials registerCredentials, String language, DefaultCallback<ResponseLogin> callback) {
        cloud.register(registerCredentials, language, keepingUser(callback));
    }

    public void validateToken(TokenCredentials token, DefaultCallback<ResponseLogin> callback) {
        cloud.validateToken(token, keepingUser(callback));
    }

    public void updateUser(UpdateCredentials updateCredentials, DefaultCallback<ResponseUpdate> callback, String authorization, String lang) {
        // Its answer type is bound to SmResponse<User>, so the updated user is stored just as a
        // login's is.
        cloud.updateUser(updateCredentials, keepingUser(callback), authorization, lang);
    }

    public void recoveryPassword(RecoveryPasswordCredentials credentials, String lang, DefaultCallback<ResponseSavePhoto> callback) {
        // The password and profile image calls leave the stored user untouched.
        cloud.recoveryPassword(credentials, lang, new MainThreadCallback<>(callback));
    }

    public void changePassword(ChangePasswordCredentials credentials, DefaultCallback<ChangePasswordResponse> callback, String authorization) {
        cloud.changePassword(credentials, new MainThreadCallback<>(callback), authorization);
    }

    public void saveProfileImage(PhotoUserCredentials credentials, DefaultCallback<ResponseSavePhoto> callback, String authorization) {
        cloud.saveProfileImage(credentials, new MainThreadCallback<>(callback), authorization);
    }

    /**
     * Callers name the uploader by user id; the upload is authorized with that logged user's
     * session token.
     */
    public void saveRaceImage(RacePhotoCredentials credentials, DefaultCallback<ResponseSavePhoto> callback, String userId) {
        // userId must not be null: it is compared with equals.
        String json = prefs.getString(LOGGED_USER, null);
        User user = json == null ? null : gson.fromJson(json, User.class);
        String authorization = user != null && userId.equals(user.getId()) ? user.getToken() : userId;
        cloud.saveRaceImage(credentials, new MainThreadCallback<>(callback), authorization);
    }

    /** True once the user answered whether they run this race, so the question is not asked again. */
    public void shouldAskForAthlete(String raceName, DefaultCallback<Boolean> callback) {
        // Either answer counts, since only the key's presence is tested.
        callback.onSuccess(prefs.contains(athleteKey(raceName)));
    }

    public void askedForAthlete(String raceName, boolean isAthlete, DefaultCallback<Boolean> callback) {
        // apply writes to disk later, but the in-memory value is readable at once, so
        // askedAsAthlete sees it straight away.
        prefs.edit().putBoolean(athleteKey(raceName), isAthlete).apply();
        callback.onSuccess(true);
    }

    /** Whether the user said they run this race. */
    public void askedAsAthlete(String raceName, DefaultCallback<Boolean> callback) {
        // False both for a "no" and for a race never asked.
        callback.onSuccess(prefs.getBoolean(athleteKey(raceName), false));
    }

    public void dontAskForLeads(String email, DefaultCallback<Boolean> callback) {
        // Only ever stores true; nothing here clears it.
        prefs.edit().putBoolean(leadsKey(email), true).apply();
        callback.onSuccess(true);
    }

    /** Whether the user (by email) was already asked for leads. */
    public void askedForLeads(String email, DefaultCallback<Boolean> callback) {
        callback.onSuccess(prefs.getBoolean(leadsKey(email), false));
    }

    /** The action binding picked before, or null. */
    public void actionBindingSelected(DefaultCallback<String> callback) {
        callback.onSuccess(prefs.getString(ACTION_BINDING, null));
    }

    public void actionBindingPicked(String actionBindingName, DefaultCallback<Boolean> callback) {
        prefs.edit().putString(ACTION_BINDING, actionBindingName).apply();
        callback.onSuccess(true);
    }

    /** Keeps the user of an accepted answer as the logged one, then answers on the main thread. */
    private <R extends SmResponse<User>> DefaultCallback<R> keepingUser(DefaultCallback<R> callback) {
        // Wrapped once here so both outcomes reach the caller on the main thread.
        DefaultCallback<R> main = new MainThreadCallback<>(callback);
        return new DefaultCallback<R>() {
            @Override
            public void onSuccess(R entity) {
                // Rejected, empty or null answers, and failures, leave the stored user as it was.
                if (entity != null && entity.isOk() && entity.getData() != null) {
                    // Stored before forwarding, so a loggedUser call made from the callback
                    // already sees the new user.
                    prefs.edit().putString(LOGGED_USER, gson.toJson(entity.getData())).apply();
                }
                main.onSuccess(entity);
            }

            @Override
            public void onFailure(String message, int code) {
                main.onFailure(message, code);
            }
        };
    }

    private static String athleteKey(String raceName) {
        // One key per race name; a null name gives the literal key "asked_athlete_null".
        return "asked_athlete_" + raceName;
    }

    private static String leadsKey(String email) {
        // One key per email, compared exactly, so the same address in another case is another key.
        return "asked_leads_" + email;
    }
}
