/*
 * Acts as the offline copy of inscription lookups: get reads back a race's stored answer and
 * getBounced writes one. Entries are keyed by race id alone, so the lookup fields in data are
 * ignored and each new answer for a race replaces the last.
 */
package com.allefen.core_virtual.datastore.inscription;

import android.content.Context;
import android.content.SharedPreferences;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_virtual.model.inscription.CVGetStorageResponse;
import com.allefen.core_virtual.model.inscription.CVInscription;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the last lookup answer of each race in SharedPreferences; "no inscription" is kept as an
 * answer without items. A race never looked up answers null.
 */
public class DiskInscriptionDataStore implements InscriptionDataStore {

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public DiskInscriptionDataStore(Context context) {
        prefs = context.getSharedPreferences("cv_inscriptions", Context.MODE_PRIVATE);
    }

    @Override
    public void get(String raceId, HashMap<String, String> data, DefaultCallback<CVGetStorageResponse<CVInscription>> callback) {
        // A missing key makes getString return null, and Gson's fromJson returns null for a null
        // string, so an unseen race yields null; the callback runs on the calling thread.
        callback.onSuccess(gson.fromJson(prefs.getString(raceId, null), new TypeToken<CVGetStorageResponse<CVInscription>>() {}.getType()));
    }

    @Override
    public void getBounced(String raceId, HashMap<String, String> data, CVGetStorageResponse<CVInscription> value) {
        if (value == null) {
            value = new CVGetStorageResponse<>();
            value.setData(new ArrayList<>());
        }
        prefs.edit().putString(raceId, gson.toJson(value)).apply();
    }
}
