package com.allefen.view_rankings.util;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_sportmaniacs.model.SmResponse;
import com.allefen.view_rankings.R;

/**
 * Answers a screen while it is still shown: an accepted answer goes to onData, anything else shows
 * the loading error. Answers for a screen already gone are dropped.
 */
public abstract class ShownCallback<T extends SmResponse<?>> extends UnifiedDefaultCallback<T> {

    /**
     * Exactly one of fragment and activity is set, depending on the constructor used.
     */
    private final Fragment fragment;
    private final Activity activity;

    public ShownCallback(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public ShownCallback(Activity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    public abstract void onData(T response);

    @Override
    public void onResult(boolean ok, T response, String error, int code) {
        // A fragment no longer attached returns a null activity, so its answer is dropped here
        // too.
        Activity host = fragment != null ? fragment.getActivity() : activity;
        if (host == null || host.isFinishing()) return;
        // A missing response or missing data counts as a failure and shows the error. onData can
        // therefore rely on getData() not being null.
        if (ok && response != null && response.isOk() && response.getData() != null) {
            onData(response);
        } else {
            Toast.makeText(host, R.string.vr_error_loading, Toast.LENGTH_SHORT).show();
        }
    }
}
