/*
 * Sends subscription requests for a race to Constants.BASEURL.BASE over OkHttp and reports results
 * through DefaultCallback. getSubscription enqueues its own call and parses the body with the
 * stored Gson. The put, post and delete-athlete methods build a request and pass it, with the
 * expected response class, to the inherited makeCallReceiveObject. Each call returns before its
 * callback runs.
 */
package com.allefen.core_copernico.datastore.subscription;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionPostResponse;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.util.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSubscriptionDataStore extends GenericApiDaoImplAsync<SubscriptionResponse> implements ISubscriptionDataStore{

    /**
     * Same Gson given to the superclass, kept here because getSubscription parses its response
     * itself instead of using the inherited helper.
     */
    private Gson gson;

    public CloudSubscriptionDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(SubscriptionResponse.class, okHttpClient, gson, sharedPreferences, Constants.BASEURL.BASE);

        this.gson = gson;

    }

    @Override
    public void invalidateCache() {

    }

    /**
     * Fetches one subscription of a race. event is not part of the URL and is used only after
     * parsing, via flattenEvent. For race "a b" and subscriptionId "7" the path is
     * races/a%20b/subscription/7.
     */
    @Override
    public void getSubscription(String race, final String event, final String subscriptionId, final DefaultCallback<SubscriptionResponse> callback) {

        /* GET list cloud implementation */
        Request request = new Request.Builder().get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/subscription/" + Uri.encode(subscriptionId)).build();

        // Both callbacks run later on an OkHttp background thread, not on the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as no connection or a timeout reach the caller with the
                // exception message and code -1.
                callback.onFailure(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so an error body goes through the same Gson
                // path. The catch turns parse errors, a null body and any exception raised inside
                // callback.onSuccess into onFailure with code -1.
                try {

                    String json = response.body().string();
                    SubscriptionResponse res = gson.fromJson(json, SubscriptionResponse.class);

                    // Gson returns null for an empty body, and data may be absent from the JSON.
                    // Both cases skip the loop and hand res, possibly null, to onSuccess.
                    if(res != null && res.getData() != null){

                        for(int i = 0;i < res.getData().size();i++){
                            res.getData().get(i).flattenEvent(event);
                        }
                    }

                    callback.onSuccess(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage(), -1);
                }
            }
        });
    }

    /**
     * Creates a subscription with an empty POST body. OkHttp rejects a POST without a body, hence
     * the zero-length array with no media type.
     */
    @Override
    public void postSubscription(String race, DefaultCallback<SubscriptionPostResponse> callback) {
        Request.Builder rBuilder = new Request.Builder()
                .post(RequestBody.create(null, new byte[0]))
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/subscription");
        makeCallReceiveObject(rBuilder.build(), callback, SubscriptionPostResponse.class);
    }

    @Override
    public void postSubscription(String race, String event, String subscriptionId, SubscriptionResponse value, DefaultCallback callback) {

    }

    @Override
    public void putAthleteToSubscriptionBounded(String race, String subscriptionId, String athleteId, String token, String lang, SubscriptionResponse bouncedValue, DefaultCallback callback) {

    }

    @Override
    public void putAthleteToSubscription(String race, String subscriptionId, String athleteId, String token,String app_name,
                                         String lang, DefaultCallback<SubscriptionResponse> callback) {
        // Builds the JSON body with type fixed to android. org.json drops a key whose value is
        // null, so a null lang, token or app_name is simply left out.
        JSONObject postParams = null;
        try {
            postParams = new JSONObject();
            postParams.put("athlete", athleteId);
            postParams.put("token", token);
            postParams.put("type", "android");
            postParams.put("lang", lang);
            postParams.put("app_name", app_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request.Builder rBuilder = new Request.Builder()
                .put(RequestBody.create(MediaType.parse(jsonType), postParams.toString()))
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/subscription/" + Uri.encode(subscriptionId));
        makeCallReceiveObject(rBuilder.build(), callback, SubscriptionResponse.class);
    }

    /**
     * Issues no request: a non-null callback gets onFailure at once with a null message and code
     * 0.
     */
    @Override
    public void deleteSubscription(String race, String subscriptionId, DefaultCallback<SubscriptionResponse> callback) {
        if(callback != null)
            callback.onFailure(null, 0);
    }

    /**
     * Sends the same JSON body as putAthleteToSubscription, but with DELETE. athleteId appears
     * both in the body and as the last URL segment, e.g. races/r1/subscription/7/42.
     */
    @Override
    public void deleteAthleteFromSubscription(String race, String subscriptionId, String athleteId, String token, String app_name, String lang, final DefaultCallback<SubscriptionResponse> callback) {

        JSONObject postParams = null;
        try {
            postParams = new JSONObject();
            postParams.put("athlete", athleteId);
            postParams.put("token", token);
            postParams.put("type", "android");
            postParams.put("lang", lang);
            postParams.put("app_name", app_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request.Builder rBuilder = new Request.Builder()
                .delete(RequestBody.create(MediaType.parse(jsonType), postParams.toString()))
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(race) + "/subscription/" + Uri.encode(subscriptionId) + "/" + Uri.encode(athleteId));
        makeCallReceiveObject(rBuilder.build(), callback, SubscriptionResponse.class);
    }
}
