/*
 * Sends virtual-race data through the generic async DAO base. Both public methods build a path
 * under the base URL, choose a body and media type, and share post, which issues the request and
 * parses the reply. The Object type handed to the base is not what replies are parsed into; each
 * call passes its own class to makeCallReceiveObject.
 */
package com.allefen.core_copernico.service.virtualraces;

import android.net.Uri;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.allefen.core_commons.base.dao.api.MainThreadCallback.ui;

/**
 * {@code POST {virtual}races/{race}/payloads} (JSON) and
 * {@code POST {virtual}races/{race}/athletes/{athlete}/gpx} (GPX).
 */
public class VirtualRacesServiceImpl extends GenericApiDaoImplAsync<Object> implements VirtualRacesService {

    public VirtualRacesServiceImpl(OkHttpClient okHttpClient, Gson gson, String virtualApi) {
        super(Object.class, okHttpClient, gson, null, virtualApi);
    }

    @Override
    public <T> void postPayload(String raceId, T payload, Class<T> type, DefaultCallback<T> callback) {
        // Race ids are percent-encoded so that a space or slash stays inside one path segment; for
        // example, race "a b" posts to races/a%20b/payloads. The payload is serialised with the
        // shared Gson, and the reply is parsed as the same class.
        post("races/" + Uri.encode(raceId) + "/payloads", RequestBody.create(MediaType.parse(jsonType), gson.toJson(payload)), type, callback);
    }

    @Override
    public void postTrack(String raceId, String athleteId, String gpx, DefaultCallback<Boolean> callback) {
        // The GPX text is sent as the raw body, and the reply is parsed as a Boolean.
        post("races/" + Uri.encode(raceId) + "/athletes/" + Uri.encode(athleteId) + "/gpx",
                RequestBody.create(MediaType.parse("application/gpx+xml"), gpx), Boolean.class, callback);
    }

    private <T> void post(String path, RequestBody body, Class<T> type, DefaultCallback<T> callback) {
        // ui wraps the callback once here, so both public methods answer on the main thread.
        makeCallReceiveObject(new Request.Builder().url(baseUrl + path).post(body).build(), ui(callback), type);
    }
}
