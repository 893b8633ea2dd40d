/*
 * Fetches race data from the remote REST API. Most getters build a GET URL under
 * Constants.BASEURL.BASE, encode each path segment with Uri.encode, and hand the request to the
 * inherited makeCallReceiveObject with the class the response is parsed into. getStatus is the one
 * method that enqueues its own OkHttp call and parses the JSON by hand into an ordered name-to-int
 * map. postPush sends a JSON POST describing the device. invalidateAnyCache clears the response
 * cache of the shared OkHttp client.
 */
package com.allefen.core_copernico.datastore.race;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_copernico.datastore.dao.api.model.LeadersGroupResponse;
import com.allefen.core_copernico.datastore.dao.api.model.LeadersSplitResponse;
import com.allefen.core_copernico.datastore.dao.api.model.RankingResponse;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.RacesResponse;
import com.allefen.core_copernico.model.TrophyResponse;
import com.allefen.core_copernico.util.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRaceDataStore extends GenericApiDaoImplAsync<Race> implements IRaceDataStore {

    public CloudRaceDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(Race.class, okHttpClient, gson, sharedPreferences, Constants.BASEURL.BASE);
    }

    @Override
    public void getRacesList(DefaultCallback<RacesResponse> defaultCallback) {
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races")
                .build();

        makeCallReceiveObject(request, defaultCallback, RacesResponse.class);
    }

    @Override
    public void postRacesList(RacesResponse value) {

    }

    @Override
    public void get(String id, DefaultCallback<Race> callback) {
        // Uri.encode keeps an id containing '/' or '?' inside one path segment instead of
        // splitting the URL.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(id))
                .build();

        makeCallReceiveObject(request, callback, Race.class);
    }

    @Override
    public void getLeaders(String race, String event, DefaultCallback<LeadersGroupResponse> callback) {
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/leaders/" + Uri.encode(event) + "?limit=10")
                .build();
        // The query fixes the list at ten leaders; callers cannot ask for more through this
        // method.
        makeCallReceiveObject(request, callback, LeadersGroupResponse.class);
    }

    @Override
    public void getLeadersBounced(String race, String event, LeadersGroupResponse value) {

    }

    @Override
    public void getRaceInfo(String race, DefaultCallback<RaceInfo> defaultCallback) {
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/info")
                .build();

        makeCallReceiveObject(request, defaultCallback, RaceInfo.class);
    }

    @Override
    public void postRaceInfo(String race, RaceInfo raceInfo, DefaultCallback defaultCallback) {
        // No request is sent: the callback is told of failure at once, with a null message and
        // code 0.
        defaultCallback.onFailure(null, 0);
    }

    @Override
    public void getTrophies(String race, String event, DefaultCallback<TrophyResponse> defaultCallback) {
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/trophies/" + Uri.encode(event))
                .build();

        makeCallReceiveObject(request, defaultCallback, TrophyResponse.class);
    }

    @Override
    public void getTrophiesBounced(String race, String event, TrophyResponse value) {

    }

    @Override
    public void getLeadersOfSplit(String race, String event, String split, String category, DefaultCallback<LeadersSplitResponse> callback) {

        // The API expects a prefixed filter, except for "all", which passes through unchanged. For
        // example, "male" becomes "gender:male", while "sub23" becomes "category:sub23". A null
        // category throws NullPointerException here.
        if (!category.equals("all")) {
            if (category.equals("male") || category.equals("female"))
                category = "gender:" + category;
            else
                category = "category:" + category;
        }

        // No method is set, so OkHttp's builder defaults to GET. Uri.encode turns the ':' of the
        // prefix into "%3A", so "gender:male" is sent as "gender%3Amale".
        Request request = new Request.Builder()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) +
                        "/ranking/" + Uri.encode(event) + "/" + Uri.encode(split) + "/official/" + Uri.encode(category) + "?limit=10")
                .build();
        makeCallReceiveObject(request, callback, LeadersSplitResponse.class);
    }

    @Override
    public void postLeadersOfSplit(String race, String event, String split, String category, LeadersSplitResponse value) {

    }

    @Override
    public void getStatus(String race, String event, final DefaultCallback<HashMap<String, Integer>> defaultCallback) {
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/status/" + Uri.encode(event))
                .build();
        // This call is enqueued directly rather than through makeCallReceiveObject, because the
        // data object is read entry by entry into a map. Both callbacks run on OkHttp's dispatcher
        // thread, not the caller's.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors are reported with code -1 and the exception message.
                defaultCallback.onFailure(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // LinkedHashMap keeps the keys in the order the JSON iterator returns them, so
                    // callers see statuses in response order.
                    LinkedHashMap<String, Integer> value = new LinkedHashMap<>();
                    String bodyString = response.body().string();
                    JSONObject jsonObject = new JSONObject(bodyString);
                    // A missing or null "data" still reports success, with an empty map.
                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        for (Iterator<String> iter = dataObject.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            // getInt accepts numbers and numeric strings, such as "12" giving 12.
                            // Any other value throws JSONException and ends the loop.
                            value.put(key, dataObject.getInt(key));
                        }
                    }
                    defaultCallback.onSuccess(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    defaultCallback.onFailure(e.getMessage(), -1);
                }
            }
        });
    }

    @Override
    public void getSplitTimes(String race, String event, String split, DefaultCallback<RankingResponse> defaultCallback) {
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) +
                        "/commentator/" + Uri.encode(event) + "/" + Uri.encode(split))
                .build();
        makeCallReceiveObject(request, defaultCallback, RankingResponse.class);
    }

    @Override
    public void postSplitTimes(String race, String event, String split, RankingResponse value, DefaultCallback callback) {

    }

    @Override
    public void postPush(String race, String token, String androidId, String app_name, String language, DefaultCallback<String> callback) {
        // The body is sent as a flat JSON object, with the platform type fixed to "android" and
        // the remaining fields taken from the arguments.
        JsonObject json = new JsonObject();

        json.addProperty("type", "android");
        json.addProperty("deviceId", androidId);
        json.addProperty("token", token);
        json.addProperty("lang", language);
        json.addProperty("app_name", app_name);

        // jsonType is the inherited media-type string used for JSON request bodies.
        Request request = new Request.Builder()
                .post(RequestBody.create(MediaType.parse(jsonType), json.toString()))
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/push")
                .build();
        // No response class is passed, so nothing is named for parsing the reply.
        makeCallReceiveObject(request, callback, null);
    }

    @Override
    public void invalidateLeaders() {

    }

    @Override
    public void invalidateAnyCache() {
        try {
            // The cache eviction removes every entry of the client's HTTP cache, so the next
            // request of any kind goes back to the server. An IOException during eviction is
            // swallowed and never reaches the caller.
            okHttpClient.cache().evictAll();
        } catch (IOException e) {
            //IGNORED
        }
    }

    @Override
    public void invalidateTrophiesCache() {

    }

}
