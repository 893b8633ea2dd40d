/*
 * Network implementation of IAthleteDataStore built on GenericApiDaoImplAsync. Each method builds
 * an OkHttp request under Constants.BASEURL.BASE, with race and athlete ids URL-encoded as path
 * segments. Most requests go to the inherited makeCallReceiveObject or makeCallReceiveNull, while
 * times and rankings enqueue their own call so they can reshape the response. The multiEvent flag,
 * fixed at construction, chooses the "/full" URL variants. The bounced, invalidate and
 * postAthletes methods make no request: they do nothing, echo their input, or report failure at
 * once.
 */
package com.allefen.core_copernico.datastore.athlete;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_copernico.datastore.dao.api.model.AthletePostResponse;
import com.allefen.core_copernico.datastore.dao.api.model.AthleteResponse;
import com.allefen.core_copernico.datastore.dao.api.model.AthletesResponse;
import com.allefen.core_copernico.model.Athlete;
import com.allefen.core_copernico.model.AthleteCardResponse;
import com.allefen.core_copernico.model.AthleteDistance;
import com.allefen.core_copernico.model.AthleteIdResponse;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Location;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.Time;
import com.allefen.core_copernico.util.Constants;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAthleteDataStore
        extends GenericApiDaoImplAsync<Athlete>
        implements IAthleteDataStore {

    /**
     * Fixed for this instance; read by getAthlete, getTimes and getRanking to choose between the
     * multi-event and plain URLs.
     */
    private boolean multiEvent;

    public CloudAthleteDataStore(
            OkHttpClient okHttpClient,
            Gson gson,
            SharedPreferences sharedPreferences,
            boolean multievent
    ) {
        super(
                Athlete.class,
                okHttpClient,
                gson,
                sharedPreferences,
                Constants.BASEURL.BASE
        );
        // The parent gets the base URL as well, yet every method here still builds its full URL
        // from Constants.BASEURL.BASE.
        this.multiEvent = multievent;
    }

    @Override
    public void getAthlete(
            String raceId,
            String athleteId,
            DefaultCallback<Athlete> defaultCallback
    ) {
        Request.Builder requestBuilder = new Request.Builder()
                .get();

        // Example: raceId "r1" and athleteId "a 2" give BASE + "races/r1/athlete/a%202/full" in
        // multi-event mode, and the same URL without "/full" otherwise. Uri.encode also escapes
        // "/", so an id cannot add path segments.
        if (multiEvent) {
            requestBuilder.url(
                    Constants.BASEURL.BASE
                    + "races/"
                    + Uri.encode(raceId)
                    + "/athlete/"
                    + Uri.encode(athleteId)
                    + "/full"
            );
        } else {
            requestBuilder.url(
                    Constants.BASEURL.BASE
                            + "races/"
                            + Uri.encode(raceId)
                            + "/athlete/"
                            + Uri.encode(athleteId)
            );
        }

        Request request = requestBuilder.build();
        makeCallReceiveObject(
                request,
                defaultCallback,
                Athlete.class
        );
    }

    @Override
    public void getAthleteDistanceByChip(
            String raceId,
            String chip,
            DefaultCallback<AthleteDistance> callback
    ) {
        // Looks the athlete up by chip rather than athlete id and asks for the distance resource.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE
                    + "races/"
                    + Uri.encode(raceId)
                    + "/athletes/byChip/"
                    +  Uri.encode(chip)
                    + "/distance"
                )
                .build();
        makeCallReceiveObject(
                request,
                callback,
                AthleteDistance.class
        );
    }

    @Override
    public void getAthleteCard(
            String athleteId,
            String raceId,
            DefaultCallback<AthleteCardResponse> callback
    ) {
        // The parameters come as athleteId then raceId, but the URL puts the race first; callers
        // must keep that order.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE
                    + "races/"
                    + Uri.encode(raceId)
                    + "/athlete/"
                    + Uri.encode(athleteId)
                    + "/card"
                )
                .build();
        makeCallReceiveObject(
                request,
                callback,
                AthleteCardResponse.class
        );
    }

    @Override
    public void getAthletes(
            String raceId,
            DefaultCallback<AthletesResponse> callback
    ) {
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE
                    + "races/"
                    + Uri.encode(raceId)
                    + "/athletes/list"
                )
                .build();

        makeCallReceiveObject(
                request,
                callback,
                AthletesResponse.class
        );

    }

    @Override
    public void getAthletes(
            String idRace,
            String filter,
            DefaultCallback<AthletesResponse> callback
    ) {
        // The filter is not sent, so this behaves exactly like the two-argument getAthletes.
        getAthletes(idRace, callback);
    }

    @Override
    public void postAthletes(
            String idRace,
            AthletesResponse data,
            DefaultCallback callback
    ) {
        // No request is made; the callback receives the given data straight away, on the caller's
        // thread.
        callback.onSuccess(data);
    }

    @Override
    public void getAthleteBounced(
            String idRace,
            String idAthlete,
            Athlete data
    ) {
        //EMPTY
    }

    @Override
    public void getAthleteCardBounced(
            String idAthlete,
            String idRace,
            AthleteCardResponse data
    ) {
        //EMPTY
    }

    @Override
    public void getBitmapBounced (
            String url,
            Bitmap data,
            DefaultCallback callback
    ) {
        // Always reports failure immediately, with a null message and code 0; url and data are not
        // used.
        callback.onFailure(null, 0);
    }

    @Override
    public void postEmergency(
            String race,
            String dorsal,
            Location location,
            DefaultCallback<String> callback
    ) {
        // The location is serialised with Gson as the JSON body, using the jsonType media type
        // defined in the parent.
        Request request = new Request.Builder()
                .post(RequestBody
                        .create(MediaType.parse(jsonType), gson.toJson(location))
                )
                .url(
                        Constants.BASEURL.BASE
                                + "races/"
                                + Uri.encode(race)
                                + "/athlete/"
                                + Uri.encode(dorsal)
                                + "/emergency"
                )
                .build();
        // makeCallReceiveNull is used because this call has no response object to deserialise.
        makeCallReceiveNull(request, callback);
    }

    @Override
    public void postRetired(String race,
                            String dorsal,
                            DefaultCallback<String> callback) {
        // OkHttp needs a body for POST, so an empty zero-byte body with no media type is sent.
        Request request = new Request.Builder()
                .post(RequestBody.create(null, new byte[0]))
                .url(
                        Constants.BASEURL.BASE +
                        "races/" +
                        Uri.encode(race) +
                        "/athlete/" +
                        Uri.encode(dorsal) +
                        "/retired"
                )
                .build();
        makeCallReceiveNull(request, callback);
    }

    @Override
    public void getInscriptionAthletes(String idRace, String userId, DefaultCallback<AthletesResponse> callback) {
        // The query string is built by hand; encoding userId keeps characters such as "&" or "="
        // from breaking the parameters.
        Request request = new Request.Builder()
                .get()
                .url(
                        Constants.BASEURL.BASE + "races/" + Uri.encode(idRace) + "/select?" +
                                "userId=" + Uri.encode(userId)
                )
                .build();
        makeCallReceiveObject(
                request,
                callback,
                AthletesResponse.class
        );
    }

    @Override
    public void getInscriptionAthleteBirthday(String idRace, String dorsal, String birthday, final DefaultCallback<AthletesResponse> callback) {

        // The same select endpoint as getInscriptionAthletes, but the query uses birthday and
        // dorsal instead of userId.
        Request request = new Request.Builder()
                .get()
                .url(
                        Constants.BASEURL.BASE + "races/" + Uri.encode(idRace) + "/select?" +
                                "birthday=" + Uri.encode(birthday) +
                                "&dorsal=" + Uri.encode(dorsal)
                )
                .build();
        makeCallReceiveObject(
                request,
                callback,
                AthletesResponse.class
        );
    }

    @Override
    public void getInscriptionAthleteId(String idRace, DataAthlete dataAthlete, final DefaultCallback<AthleteIdResponse> callback) {

        // The DataAthlete is sent as a JSON body to search-athlete, and the athlete's id comes
        // back as an AthleteIdResponse.
        Request request = new Request.Builder()
                .post(RequestBody.create(
                        MediaType.parse(jsonType),
                        gson.toJson(dataAthlete))
                )
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(idRace) + "/search-athlete")
                .build();
        makeCallReceiveObject(
                request,
                callback,
                AthleteIdResponse.class
        );
    }

    @Override
    public void postAthlete(String athleteId, String userId, String idRace, final DefaultCallback<AthletePostResponse> callback) {
        // The body is built by hand with only two keys, athleteId and userId.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("athleteId", athleteId);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .post(RequestBody.create(MediaType.parse(jsonType), jsonObject.toString()))
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(idRace) + "/select")
                .build();

        makeCallReceiveObject(
                request,
                callback,
                AthletePostResponse.class
        );
    }

    @Override
    public void getTimes(
            String raceId,
            String userId,
            String event,
            final DefaultCallback<HashMap<String, Time>> defaultCallback
    ) {
        // The event narrows the URL only when multiEvent is set and event is non-null. Otherwise
        // the plain athlete URL is used even if an event was given.
        Request.Builder requestBuilder = new Request.Builder()
                .get();

        if (multiEvent && event != null) {
            requestBuilder.url(
                    Constants.BASEURL.BASE
                            + "races/"
                            + Uri.encode(raceId)
                            + "/athlete/"
                            + Uri.encode(userId)
                            + "/full/"
                            + Uri.encode(event)
            );
        } else {

            requestBuilder.url(
                    Constants.BASEURL.BASE
                            + "races/"
                            + Uri.encode(raceId)
                            + "/athlete/"
                            + Uri.encode(userId)
            );
        }

        Request request = requestBuilder.build();

        // The call is enqueued directly instead of going through the parent helper. The response
        // is an AthleteResponse that has to be unwrapped into DataAthlete and narrowed by event
        // before the times are taken out. OkHttp runs these callbacks on a background thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches the caller as the exception message with code -1.
                defaultCallback.onFailure(e.getMessage(),-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once; string() consumes it.
                    String json = response.body().string();
                    AthleteResponse data = gson.fromJson(json, AthleteResponse.class);
                    // Gson returns null for an empty body, which is reported as a failure here.
                    // Success depends only on whether the body parses into data, not on the HTTP
                    // status.
                    if (data == null || data.getData() == null){
                        throw new Exception("Error, no response");
                    } else {
                        DataAthlete athlete = data.getData();
                        // The same event is passed even when the plain URL was used, so it may be
                        // null here.
                        athlete.flattenEvent(event);
                        defaultCallback.onSuccess(athlete.getTimes());
                    }
                } catch (Exception ex) {
                    // Any exception thrown while reading, parsing or flattening is reported with
                    // code -1.
                    ex.printStackTrace();
                    defaultCallback.onFailure(ex.getMessage(),-1);
                }
            }
        });
    }

    @Override
    public void getRanking(
            String raceId,
            String userId,
            String event,
            final DefaultCallback<HashMap<String, Ranking>> defaultCallback
    ) {
        // The URL is built exactly as in getTimes; only the map taken from DataAthlete differs.
        Request.Builder requestBuilder = new Request.Builder()
                .get();

        if (multiEvent && event != null) {

            requestBuilder.url(
                    Constants.BASEURL.BASE
                            + "races/"
                            + Uri.encode(raceId)
                            + "/athlete/"
                            + Uri.encode(userId)
                            + "/full/"
                            + Uri.encode(event)
            );
        } else {

            requestBuilder.url(
                    Constants.BASEURL.BASE
                            + "races/"
                            + Uri.encode(raceId)
                            + "/athlete/"
                            + Uri.encode(userId)
            );
        }

        Request request = requestBuilder.build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                defaultCallback.onFailure(e.getMessage(),-1);
            }

            @Override
            public void onResponse(Call call, Response response){
                try {
                    String json = response.body().string();
                    AthleteResponse data = gson.fromJson(json, AthleteResponse.class);

                    if (data == null || data.getData() == null){
                        throw new Exception("Error, no response");
                    } else {
                        DataAthlete athlete = data.getData();
                        athlete.flattenEvent(event);
                        // Rankings are read after the same flattenEvent step that getTimes uses.
                        defaultCallback.onSuccess(athlete.getRankings());
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    defaultCallback.onFailure(ex.getMessage(),-1);
                }
            }
        });
    }

    @Override
    public void postLocation(
            String athleteId,
            String raceId,
            Location location,
            DefaultCallback<Boolean> callback
    ) {
        // The request body is the location as JSON, and a Boolean is expected back.
        String locationJson =  gson.toJson(location);
        Request request = new Request.Builder()
                .post(RequestBody.create(MediaType.parse(jsonType), locationJson))
                .url(Constants.BASEURL.BASE + "races/"
                        + Uri.encode(raceId)
                        + "/athlete/"
                        + Uri.encode(athleteId)
                        + "/location"
                )
                .build();
        makeCallReceiveObject(
                request,
                callback,
                Boolean.class
        );
    }

    @Override
    public void getLocation(
            String athleteId,
            String raceId,
            DefaultCallback<Location> callback
    ) {
        // Reads the stored location from the same path that postLocation writes to.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" +
                        Uri.encode(raceId) +
                        "/athlete/" +
                        Uri.encode(athleteId) +
                        "/location"
                )
                .build();
        makeCallReceiveObject(
                request,
                callback,
                Location.class
        );
    }

    /**
     * This store keeps no cache, so there is nothing to invalidate.
     */
    @Override
    public void invalidateAthlete(
            String race,
            String athleteId
    ) {
        //EMPTY
    }

    /**
     * As with invalidateAthlete, there is no cached list to clear.
     */
    @Override
    public void invalidateAthletes() {
        //EMPTY
    }

}
