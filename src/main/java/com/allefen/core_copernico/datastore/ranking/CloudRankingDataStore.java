/*
 * Fetches ranking and team listings of a race, together with their counts, as GET requests under
 * Constants.BASEURL.BASE. Every path segment is passed through Uri.encode, and paging is added as
 * page and limit query parameters. Count and list methods come in pairs over the same segments,
 * differing in path prefix and the paging query. The four-argument ranking pair uses
 * leaders-counter and leaders paths, while the overloads that add an interval use counter and
 * ranking paths with a fixed "official" segment. Parsed results reach the callback through the
 * inherited makeCallReceiveObject.
 */
package com.allefen.core_copernico.datastore.ranking;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.impl.GenericApiDaoImplAsync;
import com.allefen.core_copernico.model.RankingCountResponse;
import com.allefen.core_copernico.model.RankingResponse;
import com.allefen.core_copernico.model.TeamResponse;
import com.allefen.core_copernico.util.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CloudRankingDataStore extends GenericApiDaoImplAsync<Object> implements IRankingDataStore {

    public CloudRankingDataStore(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences) {
        super(Object.class, okHttpClient, gson, sharedPreferences, Constants.BASEURL.BASE);
    }

    @Override
    public void getRankingAthletesCount(String raceSlug, String event, String filter, DefaultCallback<RankingCountResponse> callback) {

        // The count path mirrors getRankingAthletes without interval, with leaders-counter in
        // place of leaders, so a count and a page share race, event and filter.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(raceSlug) + "/leaders-counter/" + Uri.encode(event) + "/" + Uri.encode(filter))
                .build();
        makeCallReceiveObject(request, callback, RankingCountResponse.class);
    }

    @Override
    public void getRankingAthletes(String raceSlug, String event, String filter, int page, int limit, DefaultCallback<RankingResponse> callback) {

        // page and limit are appended unchecked, so page 2 with limit 20 gives "?page=2&limit=20",
        // and zero or negative values are sent unchanged.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(raceSlug) + "/leaders/" + Uri.encode(event) + "/" + Uri.encode(filter) + "?page=" + page + "&limit=" + limit)
                .build();
        makeCallReceiveObject(request, callback, RankingResponse.class);
    }

    @Override
    public void getRankingAthletesCount(String raceSlug, String event, String interval, String filter, DefaultCallback<RankingCountResponse> callback) {

        // With an interval, the path becomes counter/event/interval/official/filter, which matches
        // getRankingAthletes's ranking path below.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(raceSlug) + "/counter/" + Uri.encode(event) + "/" + Uri.encode(interval) + "/official/" + Uri.encode(filter))
                .build();
        makeCallReceiveObject(request, callback, RankingCountResponse.class);
    }

    @Override
    public void getRankingAthletes(String raceSlug, String event, String interval, String filter, int page, int limit, DefaultCallback<RankingResponse> callback) {

        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(raceSlug) + "/ranking/" + Uri.encode(event) + "/" + Uri.encode(interval) +
                        "/official/" + Uri.encode(filter) + "?page=" + page + "&limit=" + limit)
                .build();
        makeCallReceiveObject(request, callback, RankingResponse.class);
    }

    @Override
    public void getTeamAthletesCount(String raceSlug, String event, String team, String interval, DefaultCallback<RankingCountResponse> callback) {
        // The URL places interval before team, although the parameters list team first; for
        // example, event "42k", team "t1", interval "finish" give teams-counter/42k/finish/t1.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(raceSlug) + "/teams-counter/" + Uri.encode(event) + "/" + Uri.encode(interval) + "/" + Uri.encode(team))
                .build();
        makeCallReceiveObject(request, callback, RankingCountResponse.class);
    }

    @Override
    public void getTeamAthletes(String raceSlug, String event, String team, String interval, int page, int limit, DefaultCallback<TeamResponse> callback) {
        // The path is teams/event/interval/team, in the same order as the teams-counter path,
        // followed by the paging query.
        Request request = new Request.Builder()
                .get()
                .url(Constants.BASEURL.BASE + "races/" + Uri.encode(raceSlug) + "/teams/" + Uri.encode(event) + "/" + Uri.encode(interval) +
                        "/" + Uri.encode(team) + "?page=" + page + "&limit=" + limit)
                .build();
        makeCallReceiveObject(request, callback, TeamResponse.class);
    }

}
