package com.allefen.core_virtual.datastore.inscription;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_virtual.model.inscription.CVGetStorageResponse;
import com.allefen.core_virtual.model.inscription.CVInscription;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.allefen.core_commons.base.dao.api.MainThreadCallback.ui;

/**
 * Looks inscriptions up on the storage API, {@code GET {base}races/{race}/inscriptions?field=value...};
 * answers on the main thread.
 */
public class CloudInscriptionDataStore extends GenericApiDaoImplAsync<CVInscription> implements InscriptionDataStore {

    /** The answer's type with its item type, for Gson. */
    private static class Response extends CVGetStorageResponse<CVInscription> {
    }

    public CloudInscriptionDataStore(OkHttpClient okHttpClient, Gson gson, String baseUrl) {
        super(CVInscription.class, okHttpClient, gson, null, baseUrl);
    }

    @Override
    public void get(String raceId, HashMap<String, String> data, DefaultCallback<CVGetStorageResponse<CVInscription>> callback) {
        // HttpUrl.get throws IllegalArgumentException on a malformed base. Each segment is
        // encoded, so a '/' in raceId stays inside one segment.
        HttpUrl.Builder url = HttpUrl.get(baseUrl).newBuilder().addPathSegment("races").addPathSegment(raceId).addPathSegment("inscriptions");
        // Query order follows HashMap iteration and is not fixed; an empty map gives no query. For
        // example, {dorsal=12} for race r1 asks races/r1/inscriptions?dorsal=12.
        for (Map.Entry<String, String> field : data.entrySet()) {
            url.addQueryParameter(field.getKey(), field.getValue());
        }
        // Gson reads the answer as Response, whose items are typed; it is the type asked for
        @SuppressWarnings("unchecked")
        Class<CVGetStorageResponse<CVInscription>> type = (Class<CVGetStorageResponse<CVInscription>>) (Class<?>) Response.class;
        makeCallReceiveObject(new Request.Builder().url(url.build()).get().build(), ui(callback), type);
    }

    /**
     * Nothing kept: this store answers from the network each time.
     */
    @Override
    public void getBounced(String raceId, HashMap<String, String> data, CVGetStorageResponse<CVInscription> value) {
    }
}
