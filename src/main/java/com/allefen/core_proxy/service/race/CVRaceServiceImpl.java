/*
 * Builds the config URL from the current race group, the race and the language, runs it through
 * the async DAO base, and posts the outcome to the main thread with its own handler. setRaceGroup
 * may be called from any thread, and each request uses whichever group is set when getRace builds
 * its URL.
 */
package com.allefen.core_proxy.service.race;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_proxy.model.race.CVAppRaceResponse;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Reads a race's app config from {@code {base}groups/{group}/races/{race}?lang=}; the race group
 * can change while the app runs.
 */
public class CVRaceServiceImpl extends GenericApiDaoImplAsync<CVAppRaceResponse> implements CVRaceService {

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * This is volatile so that a group set on one thread is seen by the next getRace on another.
     * Requests already built keep the old group.
     */
    private volatile String raceGroup;

    public CVRaceServiceImpl(OkHttpClient okHttpClient, Gson gson, String baseUrl, String raceGroup) {
        super(CVAppRaceResponse.class, okHttpClient, gson, null, baseUrl);
        this.raceGroup = raceGroup;
    }

    public void setRaceGroup(String raceGroup) {
        this.raceGroup = raceGroup;
    }

    @Override
    public void getRace(String race, String lang, DefaultCallback<CVAppRaceResponse> callback) {
        String url = baseUrl + "groups/" + Uri.encode(raceGroup) + "/races/" + Uri.encode(race)
                + "?lang=" + Uri.encode(lang == null ? "" : lang);
        makeCallReceiveObject(new Request.Builder().url(url).get().build(), new DefaultCallback<CVAppRaceResponse>() {
            @Override
            public void onSuccess(CVAppRaceResponse entity) {
                // Success and failure both go through the same main-thread handler, so the caller
                // never runs on the network thread.
                main.post(() -> callback.onSuccess(entity));
            }

            @Override
            public void onFailure(String message, int code) {
                main.post(() -> callback.onFailure(message, code));
            }
        }, CVAppRaceResponse.class);
    }
}
