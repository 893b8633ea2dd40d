/*
 * Fetches the profile for a package name, remembers each non-null answer per package, and posts
 * every network answer to the main thread through the Handler.
 */
package com.allefen.view_commons.repository.app;

import android.os.Handler;
import android.os.Looper;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.view_commons.model.AppProfile;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app profile from the profiles API ({@code GET <base><package name>}), kept once read.
 * Answers arrive on the main thread.
 */
public class AppRepository extends GenericApiDaoImplAsync<AppProfile> {

    private final Map<String, AppProfile> profiles = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public AppRepository(OkHttpClient okHttpClient, Gson gson, String baseProfileUrl) {
        super(AppProfile.class, okHttpClient, gson, null, baseProfileUrl);
    }

    public void getAppProfile(String packageName, DefaultCallback<AppProfile> callback) {
        // A hit answers at once, synchronously on the caller's thread.
        AppProfile cached = profiles.get(packageName);
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        // The package name is appended with no separator: base "b/" and "com.x" give "b/com.x", so
        // the base must end with its own slash.
        Request request = new Request.Builder().url(baseUrl + packageName).build();
        makeCallReceiveObject(request, new DefaultCallback<AppProfile>() {
            @Override
            public void onSuccess(AppProfile profile) {
                mainThread.post(() -> {
                    // The map is written only here, on the main thread; failures are not stored,
                    // so the next call for that package retries.
                    if (profile != null) profiles.put(packageName, profile);
                    callback.onSuccess(profile);
                });
            }

            @Override
            public void onFailure(String message, int code) {
                mainThread.post(() -> callback.onFailure(message, code));
            }
        }, AppProfile.class);
    }
}
