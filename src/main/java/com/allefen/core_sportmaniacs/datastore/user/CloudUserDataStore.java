/*
 * Talks to the user account endpoints of the remote API: login, registration, profile update,
 * photo uploads, password recovery and change, and token validation. Each of these serialises its
 * credentials object to JSON with Gson and posts or puts it, adding the caller's authorization
 * header where one is taken. It then hands the request to the local makeCallReceiveObject, which
 * queues it on the OkHttpClient and maps the outcome to onSuccess or onFailure. Queries such as
 * shouldAskForAthlete or getLoggedUser are answered at once with onFailure(null, 0) on the calling
 * thread, with no network call.
 */
package com.allefen.core_sportmaniacs.datastore.user;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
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
import com.allefen.core_sportmaniacs.util.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CloudUserDataStore implements IUserDataStore {
    /**
     * Media type for the JSON bodies sent here; validateToken repeats the same literal instead of
     * using this field.
     */
    private final String jsonType = "application/json; charset=utf-8";

    private Gson gson;
    private OkHttpClient okHttpClient;

    public CloudUserDataStore(OkHttpClient okHttpClient, Gson gson) {
        this.gson = gson;
        this.okHttpClient = okHttpClient;
    }

    /**
     * Fails synchronously with a null message and code 0. The 0 code sets this apart from
     * makeCallReceiveObject's 504 transport failures and -1 parse failures.
     */
    @Override
    public void shouldAskForAthlete(String raceName, DefaultCallback<Boolean> defaultCallback) {
        defaultCallback.onFailure(null, 0);
    }

    @Override
    public void askedForAthlete(String raceName, boolean isAthlete, DefaultCallback<Boolean> defaultCallback) {
        defaultCallback.onFailure(null, 0);
    }

    @Override
    public void askedAsAthlete(String raceName, DefaultCallback<Boolean> defaultCallback) {
        defaultCallback.onFailure(null, 0);
    }

    @Override
    public void dontAskForLeads(String email, DefaultCallback<Boolean> callback) {
        callback.onFailure(null, 0);
    }

    @Override
    public void askedForLeads(String email, DefaultCallback<Boolean> callback) {
        callback.onFailure(null, 0);
    }

    @Override
    public void getLoggedUser(DefaultCallback<User> defaultCallback) {
        defaultCallback.onFailure(null, 0);
    }

    @Override
    public void login(Credentials credentials, DefaultCallback<ResponseLogin> tokenDefaultCallback) {
        // Login sends no authorization header; on success the ResponseLogin is decoded from the
        // JSON body.
        makeCallReceiveObject(new Request.Builder().post(RequestBody.create(MediaType.parse(jsonType), gson.toJson(credentials))).url(Constants.BASEURL.BASE_SPORTMANIACS + "user/login").build(), tokenDefaultCallback, ResponseLogin.class);
    }

    @Override
    public void register(RegisterCredentials registerCredentials, String language, DefaultCallback<ResponseLogin> responseLoginDefaultCallback) {
        makeCallReceiveObject(new Request.Builder().post(RequestBody.create(MediaType.parse(jsonType), gson.toJson(registerCredentials))).url(Constants.BASEURL.BASE_SPORTMANIACS + "user?lang=" + language).build(), responseLoginDefaultCallback, ResponseLogin.class);
    }

    @Override
    public void updateUser(UpdateCredentials updateCredentials, DefaultCallback<ResponseUpdate> responseUpdateDefaultCallback, String authorization, String lang) {
        // Uses PUT rather than POST. The authorization string becomes the header value as passed,
        // so the caller supplies any scheme prefix it needs.
        makeCallReceiveObject(new Request.Builder().put(RequestBody.create(MediaType.parse(jsonType), gson.toJson(updateCredentials))).addHeader("authorization", authorization).url(Constants.BASEURL.BASE_SPORTMANIACS + "user?lang="+lang).build(), responseUpdateDefaultCallback, ResponseUpdate.class);
    }

    @Override
    public void actionBindingSelected(DefaultCallback<String> actionBindingNameCallback) {
        actionBindingNameCallback.onFailure(null, 0);
    }

    @Override
    public void actionBindingPicked(String actionBindingName, DefaultCallback<Boolean> callback) {
        callback.onFailure(null, 0);
    }

    @Override
    public void saveProfileImage(PhotoUserCredentials photoUserCredentials, DefaultCallback<ResponseSavePhoto> responseSavePhotoDefaultCallback, String authorization) {
        makeCallReceiveObject(new Request.Builder().post(RequestBody.create(MediaType.parse(jsonType), gson.toJson(photoUserCredentials))).addHeader("authorization", authorization).url(Constants.BASEURL.BASE_SPORTMANIACS + "userphotos").build(), responseSavePhotoDefaultCallback, ResponseSavePhoto.class);
    }

    @Override
    public void saveProfileImageBounce(PhotoUserCredentials photoUserCredentials, String authorization, ResponseSavePhoto entity) {

    }

    @Override
    public void saveRaceImage(RacePhotoCredentials racePhotoCredentials, DefaultCallback<ResponseSavePhoto> responseSavePhotoDefaultCallback, String authorization) {
        // Posts to the same userphotos path as saveProfileImage; only the serialised credentials
        // type differs.
        makeCallReceiveObject(new Request.Builder().post(RequestBody.create(MediaType.parse(jsonType), gson.toJson(racePhotoCredentials))).addHeader("authorization", authorization).url(Constants.BASEURL.BASE_SPORTMANIACS + "userphotos").build(), responseSavePhotoDefaultCallback, ResponseSavePhoto.class);
    }

    @Override
    public void recoveryPassword(RecoveryPasswordCredentials recoveryPasswordCredentials, String lang, DefaultCallback<ResponseSavePhoto> defaultCallback) {
        // Decoded as ResponseSavePhoto, the same type the photo uploads return.
        makeCallReceiveObject(new Request.Builder().post(RequestBody.create(MediaType.parse(jsonType), gson.toJson(recoveryPasswordCredentials))).url(Constants.BASEURL.BASE_SPORTMANIACS + "services/user/recoveryPassword?lang=" + Uri.encode(lang)).build(), defaultCallback, ResponseSavePhoto.class);
    }

    @Override
    public void validateToken(TokenCredentials token, DefaultCallback<ResponseLogin> defaultCallback) {
        makeCallReceiveObject(new Request.Builder().post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(token))).url(Constants.BASEURL.BASE_SPORTMANIACS + "services/user/validateToken").build(), defaultCallback, ResponseLogin.class);
    }

    @Override
    public void changePassword(ChangePasswordCredentials changePasswordCredentials, DefaultCallback<ChangePasswordResponse> defaultCallback, String authorization) {
        makeCallReceiveObject(new Request.Builder().post(RequestBody.create(MediaType.parse(jsonType), gson.toJson(changePasswordCredentials))).addHeader("authorization", authorization).url(Constants.BASEURL.BASE_SPORTMANIACS + "services/user/changePassword").build(), defaultCallback, ChangePasswordResponse.class);
    }

    /**
     * Queues the request asynchronously, so the callback runs on an OkHttp worker thread, not the
     * caller's thread. Raw types let one helper serve every response class, and the result reaches
     * each typed callback without a compile-time check.
     */
    protected void makeCallReceiveObject(Request request, final DefaultCallback callback, final Class mClass) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as no connection or a timeout are reported with a fixed
                // 504 code and the exception's message.
                callback.onFailure(e.getMessage(), 504);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full here, before the status check, because an OkHttp
                // response body can be consumed only once.
                String s = response.body().string();
                // The body may carry session tokens, so only the status is logged
                Log.e("response", "code " + response.code());
                if (response.isSuccessful()) {
                    // A null class means the caller wants no payload, so success is signalled with
                    // null.
                    if (mClass != null) {
                        try {
                            // Malformed JSON or a type mismatch lands in the catch and becomes
                            // onFailure("Error ...", -1). Exceptions thrown inside the caller's
                            // own onSuccess are caught here too, so the same callback may then
                            // also receive onFailure.
                            callback.onSuccess(gson.fromJson(s, mClass));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure("Error " + e.getMessage(),-1);
                        }

                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    // Non-2xx statuses pass the HTTP reason phrase and the status code. For
                    // example, a 401 with phrase "Unauthorized" gives onFailure("Unauthorized",
                    // 401).
                    callback.onFailure(response.message(), response.code());
                }
            }
        });
    }

    @Override
    public void loginBounced(Credentials credentials, ResponseLogin responseLogin) {

    }

    @Override
    public void clearLoggedUserAndPreferences() {
    }
}
