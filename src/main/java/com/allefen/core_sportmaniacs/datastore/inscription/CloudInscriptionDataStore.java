/*
 * Fetches an event's inscription form and posts the values a user enters, either to validate them
 * and get a price or to submit the final application. Every request carries the header x-client:
 * android-live. Entered values go out as multipart form data built from a HashMap. Responses are
 * parsed through the inherited makeCallReceiveObject with a Gson that adds deserializers for
 * FieldDependency and PriceForm.
 */
package com.allefen.core_sportmaniacs.datastore.inscription;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_sportmaniacs.model.deserializer.FieldDependencyDeserializer;
import com.allefen.core_sportmaniacs.model.deserializer.PriceFormDeserializer;
import com.allefen.core_sportmaniacs.model.inscription.ApplyResponse;
import com.allefen.core_sportmaniacs.model.inscription.FieldDependency;
import com.allefen.core_sportmaniacs.model.inscription.FormResponse;
import com.allefen.core_sportmaniacs.model.inscription.PriceDataResponse;
import com.allefen.core_sportmaniacs.model.inscription.PriceForm;
import com.allefen.core_sportmaniacs.util.Constants;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CloudInscriptionDataStore extends GenericApiDaoImplAsync implements IInscriptionDataStore {


    /**
     * newBuilder copies the caller's Gson settings and adds custom deserializers for
     * FieldDependency and PriceForm, leaving the passed-in Gson unchanged for other users.
     */
    public CloudInscriptionDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(CloudInscriptionDataStore.class, okHttpClient, gson.newBuilder()
                .registerTypeAdapter(FieldDependency.class, new FieldDependencyDeserializer())
                .registerTypeAdapter(PriceForm.class, new PriceFormDeserializer())
                .create(), sharedPreferences, Constants.BASEURL.BASE_SPORTMANIACS);
    }

    @Override
    public void getForm(String eventId, DefaultCallback<FormResponse> callback) {
        Request.Builder rBuilder = new Request.Builder()
                .get()
                .addHeader("x-client", "android-live")
                .url(Constants.BASEURL.BASE_SPORTMANIACS + "services/inscription/form/" + Uri.encode(eventId));
        makeCallReceiveObject(rBuilder.build(), callback, FormResponse.class);
    }


    /**
     * Each map entry becomes one form part, and a null value is sent as an empty string. HashMap
     * order is unspecified, so part order can vary between calls. An empty map makes body.build()
     * throw IllegalStateException, because OkHttp requires at least one part.
     */
    @Override
    public void validateForm(HashMap<String, String> values, DefaultCallback<PriceDataResponse> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (String key : values.keySet()) {
            String val = values.get(key) == null ? "" : values.get(key);
            body.addFormDataPart(key, val);
        }

        Request.Builder rBuilder = new Request.Builder()
                .post(body.build())
                .addHeader("x-client", "android-live")
                .url(Constants.BASEURL.BASE_SPORTMANIACS + "services/inscription/validation");
        makeCallReceiveObject(rBuilder.build(), callback, PriceDataResponse.class);
    }

    /**
     * Sends the same body as the two-argument version, plus a current query parameter naming the
     * group. For example, group "step 2" gives validation?current=step%202. The callback is raw,
     * yet the result is still parsed as PriceDataResponse.
     */
    @Override
    public void validateForm(HashMap<String, String> values, String group, DefaultCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (String key : values.keySet()) {
            String val = values.get(key) == null ? "" : values.get(key);
            body.addFormDataPart(key, val);
        }

        Request.Builder rBuilder = new Request.Builder()
                .post(body.build())
                .addHeader("x-client", "android-live")
                .url(Constants.BASEURL.BASE_SPORTMANIACS + "services/inscription/validation?current=" + Uri.encode(group));
        makeCallReceiveObject(rBuilder.build(), callback, PriceDataResponse.class);
    }

    /**
     * Price and validation share one endpoint: getPrice simply forwards to the two-argument
     * validateForm.
     */
    @Override
    public void getPrice(HashMap<String, String> values, DefaultCallback<PriceDataResponse> callback) {
        validateForm(values, callback);
    }

    /**
     * Submits the values to inscription/{eventId}. The empty-map rule from validateForm applies
     * here too, since build() runs on the multipart builder.
     */
    @Override
    public void applyForm(String eventId, HashMap<String, String> values, DefaultCallback<ApplyResponse> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (String key : values.keySet()) {
            String val = values.get(key) == null ? "" : values.get(key);
            body.addFormDataPart(key, val);
        }

        Request.Builder rBuilder = new Request.Builder()
                .post(body.build())
                .addHeader("x-client", "android-live")
                .url(Constants.BASEURL.BASE_SPORTMANIACS + "inscription/" + Uri.encode(eventId));

        makeCallReceiveObject(rBuilder.build(), callback, ApplyResponse.class);

    }
}
