package com.allefen.core_commons.base.dao.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a store's answer, which comes on an OkHttp thread, to the callback on the main thread.
 */
public class MainThreadCallback<T> implements DefaultCallback<T> {

    private final DefaultCallback<T> callback;

    public MainThreadCallback(DefaultCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Wrap a callback with this when it touches views, since store answers arrive off the main
     * thread.
     */
    public static <T> DefaultCallback<T> ui(DefaultCallback<T> callback) {
        return new MainThreadCallback<>(callback);
    }

    @Override
    public void onSuccess(T entity) {
        // Always posted, never run inline, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(entity));
    }

    @Override
    public void onFailure(String message, int code) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(message, code));
    }
}
