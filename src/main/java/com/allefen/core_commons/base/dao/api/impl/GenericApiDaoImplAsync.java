/*
 * Subclasses build OkHttp requests and pass them to one of three makeCall forms, all of which end
 * in enqueue. enqueue maps every outcome onto the DefaultCallback. An IOException becomes
 * onFailure(message, 504) and a non-2xx status becomes onFailure(reason, status). A null
 * responseClass gives onSuccess(null). Otherwise the body is parsed by Gson into responseClass, or
 * onFailure("Error …", -1) is called when parsing throws. Callbacks run on OkHttp's thread, and
 * MainThreadCallback.ui moves them to the main thread.
 */
package com.allefen.core_commons.base.dao.api.impl;

import android.content.SharedPreferences;
import android.util.Log;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the cloud stores: sends a request asynchronously and parses the answer with the Gson
 * it is given. Callbacks run on OkHttp's background thread.
 */
public abstract class GenericApiDaoImplAsync<T> {

    protected final String jsonType = "application/json; charset=utf-8";

    protected final Class<?> modelClass;
    protected OkHttpClient okHttpClient;
    protected Gson gson;
    protected SharedPreferences sharedPreferences;
    protected String baseUrl;

    public GenericApiDaoImplAsync(Class<?> modelClass, OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences, String baseUrl) {
        this.modelClass = modelClass;
        this.okHttpClient = okHttpClient;
        this.gson = gson;
        this.sharedPreferences = sharedPreferences;
        this.baseUrl = baseUrl;
    }

    protected <E> void makeCallReceiveObject(Request request, DefaultCallback<E> callback, Class<E> responseClass) {
        enqueue(okHttpClient, request, callback, responseClass);
    }

    /**
     * Same as the three-argument form, with a read timeout of its own for large answers.
     */
    protected <E> void makeCallReceiveObject(Request request, DefaultCallback<E> callback, Class<E> responseClass, int timeoutMillis) {
        // newBuilder shares the base client's connection pool and dispatcher and changes only the
        // read timeout; for example, 60000 gives 60 s per read.
        enqueue(okHttpClient.newBuilder().readTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build(), request, callback, responseClass);
    }

    /**
     * Only success or failure is reported; the body is not parsed.
     */
    protected <E> void makeCallReceiveNull(Request request, DefaultCallback<E> callback) {
        enqueue(okHttpClient, request, callback, null);
    }

    private <E> void enqueue(OkHttpClient client, Request request, final DefaultCallback<E> callback, final Class<E> responseClass) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage(), 504);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, and string() also closes it
                // whatever branch follows.
                String json = response.body().string();
                Log.e("response", "code " + response.code());
                if (!response.isSuccessful()) {
                    callback.onFailure(response.message(), response.code());
                } else if (responseClass == null) {
                    callback.onSuccess(null);
                } else {
                    E entity;
                    try {
                        // Gson turns an empty body into null, which reaches onSuccess as a null
                        // entity.
                        entity = gson.fromJson(json, responseClass);
                    } catch (Exception e) {
                        callback.onFailure("Error " + e.getMessage(), -1);
                        // Only parsing is inside the try, so an exception thrown by the callback's
                        // onSuccess isn't reported as a parse failure.
                        return;
                    }
                    callback.onSuccess(entity);
                }
            }
        });
    }
}
