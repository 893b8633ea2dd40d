package com.allefen.core_sportmaniacs.service;

import android.os.Handler;
import android.os.Looper;

import com.allefen.core_commons.base.dao.api.DefaultCallback;

/**
 * Hands a store's answer, which arrives on an OkHttp thread, to the callback on the main thread,
 * where the views that wait for it can be touched.
 */
public class MainThreadCallback<T> implements DefaultCallback<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultCallback<T> callback;

    public MainThreadCallback(DefaultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T entity) {
        handler.post(() -> callback.onSuccess(entity));
    }

    @Override
    public void onFailure(String message, int code) {
        handler.post(() -> callback.onFailure(message, code));
    }
}
