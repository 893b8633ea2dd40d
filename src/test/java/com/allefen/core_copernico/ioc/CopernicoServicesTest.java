/*
 * Exercises the services that DefaultServiceFactory builds against a local HTTP server backed by
 * CopernicoApi and its fixed race data, and checks what each service hands back through
 * DefaultCallback. Every call goes through await, which passes in a Result and pumps the main
 * looper until an answer arrives. This keeps each test in straight-line form while the services
 * still answer on the main thread. Each test starts a fresh server that has a second "garbage"
 * route returning malformed text. Some tests read what the handler recorded, and some stop the
 * server mid-test to see the failure codes.
 */
package com.allefen.core_copernico.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.model.AthletesResponse;
import com.allefen.core_copernico.datastore.dao.api.model.LeadersGroupResponse;
import com.allefen.core_copernico.datastore.dao.api.model.LeadersSplitResponse;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;
import com.allefen.core_copernico.model.Athlete;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Event;
import com.allefen.core_copernico.model.Interval;
import com.allefen.core_copernico.model.Location;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.RankingResponse;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.map.IMapService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.stubs.server.CopernicoApi;
import com.allefen.stubs.server.CopernicoSocket;
import com.allefen.stubs.server.StandInServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_copernico.datastore.dao.api.model.AthletePostResponse;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionPostResponse;
import com.allefen.core_copernico.model.AthleteCardResponse;
import com.allefen.core_copernico.model.AthleteDistance;
import com.allefen.core_copernico.model.AthleteIdResponse;
import com.allefen.core_copernico.model.PhotoResponse;
import com.allefen.core_copernico.model.PhotosResponse;
import com.allefen.core_copernico.model.RankingCountResponse;
import com.allefen.core_copernico.model.TeamResponse;
import com.allefen.core_copernico.model.TrophyResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CopernicoServicesTest {

    private static final String RACE = "valencia-10k-2026";

    /**
     * Robolectric's application context, given to every factory the test builds.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private CopernicoApi api;
    private CopernicoSocket socket;

    @Before
    public void start() throws Exception {
        startServer(null);
    }

    /**
     * start calls this with null for the HTTP-only tests. The socket test calls it again with a
     * started CopernicoSocket after stopping the first server. The socket is passed to
     * CopernicoApi as well, which is how api.passing reaches socket subscribers. Port 0 lets the
     * system pick a free port, which baseUrl reads back.
     */
    private void startServer(CopernicoSocket socket) throws Exception {
        this.socket = socket;
        server = new StandInServer(0);
        api = new CopernicoApi(server, socket);
        // The "garbage" route answers every call with status 200 and a body that is not valid
        // JSON, so parse failures can be checked apart from HTTP errors.
        server.api("copernico", api)
                .api("garbage", call -> new StandInServer.Answer(200, "{not json".getBytes(StandardCharsets.UTF_8), "text/plain"))
                .start();
    }

    @After
    public void stop() {
        server.stop();
        // Only the socket test sets a socket, so the null check lets stop run in every other test.
        if (socket != null) {
            socket.stop();
        }
    }

    /**
     * The prefix picks which route of the local server the services call. With no socket started,
     * a fixed loopback URL fills the socket slot. multiEvent is passed straight to the factory.
     */
    private DefaultServiceFactory factory(String prefix, boolean multiEvent) {
        return new DefaultServiceFactory(context, server.baseUrl(prefix), socket == null ? "http://127.0.0.1:9/" : socket.url(), "http://127.0.0.1/virtual/", multiEvent);
    }

    @Test
    public void raceServiceGivesRacesWithEventsIntervalsAndLeaders() {
        RaceService races = factory("copernico", false).provideRaceService();
        // await hands back a Result whose entity is set only on success and whose code is set only
        // on failure, so reading entity here also asserts that the call succeeded.
        Race race = await((DefaultCallback<Race> cb) -> races.get(RACE, cb)).entity;
        assertTrue(race.hasValidData());
        assertEquals("Valencia 10K", race.getDataRace().getName());
        assertEquals("valencia10k", race.getDataRace().getTwitter().getHashtag());
        Event tenK = race.getDataRace().getEvents().get(0);
        assertEquals("10k", tenK.getName());
        assertEquals(5000, tenK.getSplits().get(1).getSomeDistance(), 0);
        // two athletes of the 10K are still running; the relay is over
        assertFalse(race.getDataRace().hasEnded(0));
        assertTrue(race.getDataRace().hasEnded(1));
        assertFalse(race.getDataRace().hasEnded(7));
        assertEquals(0, race.getDataRace().getPosFirstVideoVisible());
        // A race that answers without valid data still arrives through onSuccess; only
        // hasValidData reports it.
        assertFalse(await((DefaultCallback<Race> cb) -> races.get("turia-half-2026", cb)).entity.hasValidData());

        ArrayList<Interval> legs = await((DefaultCallback<ArrayList<Interval>> cb) -> races.getIntervals(RACE, "relay", cb)).entity;
        assertEquals("Leg 2", legs.get(1).getName());
        assertEquals("#E53935", legs.get(1).getLeg().getColor());
        assertEquals("finish", legs.get(1).getSplits().get(0).getName());
        // An event the race lacks fails with code 0 rather than an HTTP status, unlike the 404
        // given for an unknown race.
        assertEquals(Integer.valueOf(0), await((DefaultCallback<ArrayList<Interval>> cb) -> races.getIntervals(RACE, "marathon", cb)).code);

        // A method reference works here because getRacesList takes only the callback.
        assertEquals(2, await(races::getRacesList).entity.getData().size());
        assertEquals("location", await((DefaultCallback<RaceInfo> cb) -> races.getRaceInfo(RACE, cb)).entity.getData().get(0).getName());

        // Leaders come keyed by group name, such as "all" or "female", and each group is a list
        // ordered by place.
        LeadersGroupResponse leaders = await((DefaultCallback<LeadersGroupResponse> cb) -> races.getLeaders(RACE, "10k", cb)).entity;
        assertEquals("102", leaders.getData().get("all").get(0).getId());
        assertEquals("101", leaders.getData().get("female").get(0).getId());
        // Elena (5K only) ranks after every finisher, Diego (start only) last
        assertEquals("108", leaders.getData().get("all").get(7).getId());
        assertEquals("105", leaders.getData().get("all").get(6).getId());

        assertEquals("101", await((DefaultCallback<TrophyResponse> cb) -> races.getTrophies(RACE, "10k", cb)).entity.getData().get("SENF").get(0).getId());
        assertEquals("102", await((DefaultCallback<com.allefen.core_copernico.datastore.dao.api.model.RankingResponse> cb) -> races.getSplitTimes(RACE, "10k", "5k", cb)).entity.getData().get(0).getId());

        // The counts add up: 6 finished plus 2 running gives the total of 8.
        HashMap<String, Integer> status = await((DefaultCallback<HashMap<String, Integer>> cb) -> races.getStatus(RACE, "10k", cb)).entity;
        assertEquals(Integer.valueOf(8), status.get("total"));
        assertEquals(Integer.valueOf(6), status.get("finished"));
        assertEquals(Integer.valueOf(2), status.get("running"));
    }

    @Test
    public void leadersOfSplitPrefixTheirCategoryAndRankingServicePages() {
        DefaultServiceFactory factory = factory("copernico", false);
        RaceService races = factory.provideRaceService();
        Map<String, List<String>> byFilter = new HashMap<>();
        // The same finish split is requested under each filter. In the lists below, a gender
        // filter keeps the overall order (male 102, 106, 104 is a subsequence of all), and a
        // category such as VETM narrows further, to 104 alone.
        for (String category : new String[]{"all", "male", "female", "VETM"}) {
            LeadersSplitResponse r = await((DefaultCallback<LeadersSplitResponse> cb) -> races.getLeadersOfSplit(RACE, "10k", "finish", category, cb)).entity;
            List<String> ids = new ArrayList<>();
            r.getData().forEach(x -> ids.add(x.getId()));
            byFilter.put(category, ids);
        }
        assertEquals(List.of("102", "106", "101", "107", "104", "103"), byFilter.get("all"));
        assertEquals(List.of("102", "106", "104"), byFilter.get("male"));
        assertEquals(List.of("101", "107", "103"), byFilter.get("female"));
        assertEquals(List.of("104"), byFilter.get("VETM"));

        com.allefen.core_copernico.service.ranking.RankingService rankings = factory.provideRankingService();
        // The two numbers after the filter are page and page size. Page 2 of size 2 starts at the
        // third female at 5k, 103. Her pos 6, posGen 3 and posCat 1 are her places overall, by
        // gender and by category.
        RankingResponse page2 = await((DefaultCallback<RankingResponse> cb) -> rankings.getRankingAthletes(RACE, "10k", "5k", "gender:female", 2, 2, cb)).entity;
        Ranking third = page2.getData().get(0);
        assertEquals("103", third.getId());
        assertEquals(6, third.getPos());
        assertEquals(3, third.getPosGen());
        assertEquals(1, third.getPosCat());
        assertEquals(1360000L, (long) third.getTime());
        // With the gender filter, 4 females are counted at 5k. The overload without a filter
        // counts all 8 of the 10k, the same as the status total.
        assertEquals(Integer.valueOf(4), await((DefaultCallback<RankingCountResponse> cb) -> rankings.getRankingAthletesCount(RACE, "10k", "5k", "gender:female", cb)).entity.getData());
        assertEquals(Integer.valueOf(8), await((DefaultCallback<RankingCountResponse> cb) -> rankings.getRankingAthletesCount(RACE, "10k", "all", cb)).entity.getData());
        // Page 2 of size 7 starts at the eighth athlete, 108, who is also last in the leaders
        // list.
        assertEquals("108", await((DefaultCallback<RankingResponse> cb) -> rankings.getRankingAthletes(RACE, "10k", "all", 2, 7, cb)).entity.getData().get(0).getId());
        // Club Turia has 3 finishers, Runners VLC 3 as well but slower in sum
        assertEquals("Club Turia", await((DefaultCallback<TeamResponse> cb) -> rankings.getTeamAthletes(RACE, "10k", "all", "finish", 1, 10, cb)).entity.getData().get(0).getName());
        assertEquals(Integer.valueOf(2), await((DefaultCallback<RankingCountResponse> cb) -> rankings.getTeamAthletesCount(RACE, "10k", "all", "finish", cb)).entity.getData());
    }

    @Test
    public void athleteServiceGivesRecordsCardsAndInscriptions() {
        AthleteService athletes = factory("copernico", false).provideAthleteService();
        // Elena (105) has passed only 5k, so she is still running and her last split and distance
        // both come from 5k. With multiEvent false, her events list stays null.
        DataAthlete elena = await((DefaultCallback<Athlete> cb) -> athletes.getAthlete(RACE, "105", cb)).entity.getData();
        assertEquals("running", elena.getStatus());
        assertEquals("5k", elena.getLast_split_seen());
        assertEquals(5000, elena.getDistance(), 0);
        assertEquals("1420000", elena.getTimes().get("5k").getTime());
        assertEquals(7, elena.getRankings().get("5k").getPos());
        assertEquals("102", elena.getLeader().getId());
        assertNull(elena.getEvents());

        // Relay rankings are keyed by interval name, such as "Leg 2", rather than by split.
        HashMap<String, Ranking> relay = await((DefaultCallback<HashMap<String, Ranking>> cb) -> athletes.getRanking(RACE, "202", "relay", cb)).entity;
        assertEquals(1, relay.get("Leg 2").getPos());
        assertEquals("2300000", await((DefaultCallback<HashMap<String, com.allefen.core_copernico.model.Time>> cb) -> athletes.getTimes(RACE, "202", "relay", cb)).entity.get("finish").getTime());

        assertEquals("Runners VLC", await((DefaultCallback<AthleteCardResponse> cb) -> athletes.getAthleteCard("101", RACE, cb)).entity.getData().get(0).getValue().getLiteral());
        // This looks the athlete up by chip code instead of id, and the answer holds the distance
        // as a Long.
        assertEquals(Long.valueOf(10), await((DefaultCallback<AthleteDistance> cb) -> athletes.getAthleteDistanceByChip(RACE, "C101", cb)).entity.getData());
        // The full list has 10 athletes, more than the 8 in the 10k status, so it spans more than
        // one event.
        assertEquals(10, await((DefaultCallback<AthletesResponse> cb) -> athletes.getAthletes(RACE, cb)).entity.getData().size());

        assertEquals("103", await((DefaultCallback<AthletesResponse> cb) -> athletes.getInscriptionAthleteBirthday(RACE, "103", "1982-03-12", cb)).entity.getData().get(0).getId());
        // Gson builds a partial athlete with only dorsal set, and that record is the query for the
        // id lookup.
        DataAthlete query = new Gson().fromJson("{\"dorsal\":\"104\"}", DataAthlete.class);
        assertEquals("104", await((DefaultCallback<AthleteIdResponse> cb) -> athletes.getInscriptionAthleteId(RACE, query, cb)).entity.getData());
        // Posting 106 for user u1 is what makes the next inscriptions call for u1 return 106, so
        // these two lines must stay in this order.
        assertEquals("106", await((DefaultCallback<AthletePostResponse> cb) -> athletes.postAthlete("106", "u1", RACE, cb)).entity.getData().getId());
        assertEquals("106", await((DefaultCallback<AthletesResponse> cb) -> athletes.getInscriptionAthletes(RACE, "u1", cb)).entity.getData().get(0).getId());
    }

    @Test
    public void multiEventLookupsUseTheFullRecordNarrowedToTheEvent() {
        // With multiEvent true, getAthlete keeps the events list and getRanking reads the named
        // event's entry. Here 201 is second on Leg 1 of the relay.
        AthleteService athletes = factory("copernico", true).provideAthleteService();
        DataAthlete full = await((DefaultCallback<Athlete> cb) -> athletes.getAthlete(RACE, "201", cb)).entity.getData();
        assertEquals("relay", full.getEvents().get(0).getEvent());
        assertEquals("2420000", full.getEvents().get(0).getTimes().get("finish").getTime());
        assertEquals(2, await((DefaultCallback<HashMap<String, Ranking>> cb) -> athletes.getRanking(RACE, "201", "relay", cb)).entity.get("Leg 1").getPos());
    }

    @Test
    public void locationsAndSafetyReportsAreKept() {
        DefaultServiceFactory factory = factory("copernico", false);
        AthleteService athletes = factory.provideAthleteService();
        // The posted location is then read back. Comparing the Gson JSON of both objects checks
        // every field without relying on Location.equals.
        assertTrue(await((DefaultCallback<Boolean> cb) -> athletes.postLocation("105", RACE, new Location(39.47, -0.37, 1L), cb)).entity);
        assertEquals(new Gson().toJson(new Location(39.47, -0.37, 1L)),
                new Gson().toJson(await((DefaultCallback<Location> cb) -> factory.provideAthleteLocationService().getLocation("105", RACE, cb)).entity));
        // After this single location post, the race's athlete count reads 1. Athlete 106 never
        // posted a location, so its lookup fails with 404.
        assertEquals(Integer.valueOf(1), await((DefaultCallback<Race> cb) -> factory.provideRaceService().get(RACE, cb)).entity.getDataRace().getAthletes());
        assertEquals(Integer.valueOf(404), await((DefaultCallback<Location> cb) -> factory.provideAthleteLocationService().getLocation("106", RACE, cb)).code);

        // For the emergency, only completion is checked on the reply. The report itself is checked
        // through api.emergencies, which the handler recorded.
        assertTrue(await((DefaultCallback<String> cb) -> athletes.postEmergency(RACE, "108", new Location(39.4, -0.3, 2L), cb)).done);
        assertEquals("108", api.emergencies.get(0).get("athlete").getAsString());
        // postRetired's reply is ignored. Its effect shows up when the athlete's status reads back
        // as retired.
        await((DefaultCallback<String> cb) -> athletes.postRetired(RACE, "108", cb));
        assertEquals("retired", await((DefaultCallback<Athlete> cb) -> athletes.getAthlete(RACE, "108", cb)).entity.getData().getStatus());
    }

    @Test
    public void subscriptionFollowsAthletesAndPushIsRegistered() {
        DefaultServiceFactory factory = factory("copernico", false);
        com.allefen.core_copernico.service.subscription.SubscriptionService subscriptions = factory.provideSubscriptionService();
        // The id from postSubscription is stored through the factory's preferences. A second
        // factory then reads the same id back.
        String id = await((DefaultCallback<SubscriptionPostResponse> cb) -> subscriptions.postSubscription(RACE, cb)).entity.getData();
        factory.provideCopernicoPrefs().edit().subscriptionId().put(id).apply();
        // one preferences file for every holder
        assertEquals(id, factory("copernico", false).provideCopernicoPrefs().subscriptionId().get());

        // Following 101 and then 201 builds up the subscription, and the second response lists
        // both in the order they were added.
        await((DefaultCallback<SubscriptionResponse> cb) -> subscriptions.putAthleteToSubscription(RACE, id, "101", "tok", "app", "es", cb));
        SubscriptionResponse followed = await((DefaultCallback<SubscriptionResponse> cb) -> subscriptions.putAthleteToSubscription(RACE, id, "201", "tok", "app", "es", cb)).entity;
        assertEquals(List.of("101", "201"), subscriptions.createArrayOfFollowingIds(followed.getData()));
        // Reading with event "relay" still lists both follows, with 201's relay entry second.
        SubscriptionResponse read = await((DefaultCallback<SubscriptionResponse> cb) -> subscriptions.getSubscription(RACE, "relay", id, cb)).entity;
        assertEquals("relay", read.getData().get(1).getEvent());
        assertEquals(List.of("201"), subscriptions.createArrayOfFollowingIds(
                await((DefaultCallback<SubscriptionResponse> cb) -> subscriptions.deleteAthleteFromSubscription(RACE, id, "101", "tok", "app", "es", cb)).entity.getData()));

        // For the push registration, only completion is checked on the reply. The deviceId is
        // checked in the registration the handler recorded.
        assertTrue(await((DefaultCallback<String> cb) -> factory.provideRaceService().postPush(RACE, "tok", "dev1", "app", "es", cb)).done);
        assertEquals("dev1", api.pushRegistrations.get(0).get("deviceId").getAsString());
    }

    @Test
    public void photoServiceFindsPhotosByRaceIdPlaceAndUser() {
        com.allefen.core_copernico.service.photo.PhotoService photos = factory("copernico", false).providePhotoService();
        assertEquals(3, await((DefaultCallback<PhotosResponse> cb) -> photos.getPhotosOfRace(RACE, cb)).entity.getData().size());
        assertEquals("p1", await((DefaultCallback<PhotoResponse> cb) -> photos.getPhoto(RACE, "p1", cb)).entity.getData().getId());
        // The location search takes latitude and longitude, and the point given here finds p2
        // first.
        assertEquals("p2", await((DefaultCallback<PhotosResponse> cb) -> photos.getPhotosOfLocation(RACE, 39.478, -0.362, cb)).entity.getData().get(0).getId());
        assertEquals("p3", await((DefaultCallback<PhotosResponse> cb) -> photos.getPhotosOfUser(RACE, "u1", cb)).entity.getData().get(0).getId());
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        DefaultServiceFactory copernico = factory("copernico", false);
        assertEquals(Integer.valueOf(404), await((DefaultCallback<Race> cb) -> copernico.provideRaceService().get("nowhere", cb)).code);
        assertEquals(Integer.valueOf(404), await((DefaultCallback<Athlete> cb) -> copernico.provideAthleteService().getAthlete(RACE, "999", cb)).code);
        // the hand-parsed calls read the body whatever the status
        assertEquals(Integer.valueOf(-1), await((DefaultCallback<HashMap<String, Ranking>> cb) -> copernico.provideAthleteService().getRanking(RACE, "999", null, cb)).code);
        // An unknown subscription still arrives through onSuccess, with null data instead of a
        // failure code.
        assertNull(await((DefaultCallback<SubscriptionResponse> cb) -> copernico.provideSubscriptionService().getSubscription(RACE, "10k", "sub9", cb)).entity.getData());

        DefaultServiceFactory garbage = factory("garbage", false);
        // On the garbage route, the HTTP status is 200 but the body cannot be read. The converted
        // call and the hand-parsed calls all fail with -1.
        assertEquals(Integer.valueOf(-1), await((DefaultCallback<Race> cb) -> garbage.provideRaceService().get(RACE, cb)).code);
        assertEquals(Integer.valueOf(-1), await((DefaultCallback<HashMap<String, Integer>> cb) -> garbage.provideRaceService().getStatus(RACE, "10k", cb)).code);
        assertEquals(Integer.valueOf(-1), await((DefaultCallback<SubscriptionResponse> cb) -> garbage.provideSubscriptionService().getSubscription(RACE, "10k", "s", cb)).code);

        // Binding port 0 and closing the socket at once leaves a port that nothing listens on, so
        // calls to it are refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        DefaultServiceFactory refused = new DefaultServiceFactory(context, "http://127.0.0.1:" + closed + "/", "", "", false);
        // A refused connection reaches the converted get call as 504, while the hand-parsed
        // getStatus reports -1.
        assertEquals(Integer.valueOf(504), await((DefaultCallback<Race> cb) -> refused.provideRaceService().get(RACE, cb)).code);
        assertEquals(Integer.valueOf(-1), await((DefaultCallback<HashMap<String, Integer>> cb) -> refused.provideRaceService().getStatus(RACE, "10k", cb)).code);
    }

    @Test
    public void mapServicePlacesSplitsAndFollowedAthletesOnTheRoute() {
        DefaultServiceFactory factory = factory("copernico", false);
        Race race = await((DefaultCallback<Race> cb) -> factory.provideRaceService().get(RACE, cb)).entity;
        IMapService map = factory.provideMapService();
        // The map queries below are answered for event index 0, the 10k, chosen here with the race
        // fetched just before.
        map.setRace(race, 0);
        // The route holds 5 points, and of the 3 split markers the last is finish.
        assertEquals(5, map.getRaceMapRoute().get(0).points.size());
        assertEquals(3, map.getMarkersSplitInfo().size());
        assertEquals("finish", map.getMarkersSplitInfo().get(2).name);
        // Distance 0 maps to the route's first point. 10000, the full 10k, ends on that same
        // longitude, and the midway point at 5000 lies inside the route bounds.
        assertEquals(new LatLng(39.4699, -0.3763), map.getPositionFromDistance(0));
        LatLng finish = map.getPositionFromDistance(10000);
        assertEquals(-0.3763, finish.longitude, 1e-9);
        assertTrue(map.getLatLngBounds().contains(map.getPositionFromDistance(5000)));

        // Athlete 105 is followed before the query. Having passed 5k, 105 is at 5000.
        map.followMarker("105");
        assertEquals(Double.valueOf(5000), await((DefaultCallback<Double> cb) -> map.getCurrentDistanceOfAthleteFollowed("105", "10k", cb)).entity);
        // an athlete of another event has no place on this route
        assertNull(await((DefaultCallback<Double> cb) -> map.getCurrentDistanceOfAthleteFollowed("201", "10k", cb)).entity);
        // the last known distance stands in while the server is away
        server.stop();
        assertEquals(Double.valueOf(5000), await((DefaultCallback<Double> cb) -> map.getCurrentDistanceOfAthleteFollowed("105", "10k", cb)).entity);
        // Athlete 101 has no distance known from before the stop, so its call fails with 504, the
        // same code a refused connection gives.
        assertEquals(Integer.valueOf(504), await((DefaultCallback<Double> cb) -> map.getCurrentDistanceOfAthleteFollowed("101", "10k", cb)).code);
    }

    @Test
    public void socketPushesReachSubscribersOnTheMainThread() throws Exception {
        // The server from start is replaced with one whose handler also has a socket endpoint.
        server.stop();
        startServer(new CopernicoSocket(0).start());
        SocketService sockets = factory("copernico", false).provideSocketService();
        List<String> race = new ArrayList<>();
        List<String> athlete = new ArrayList<>();
        // Each race payload has appended whether it arrived on the main looper, so "105true"
        // checks both the payload and the thread.
        SocketService.OnSubscriptionListener onRace = payload -> race.add(payload + (Looper.myLooper() == Looper.getMainLooper()));
        SocketService.OnSubscriptionListener onAthlete = athlete::add;
        sockets.subscribeRace(RACE, onRace);
        sockets.subscribeAthlete(RACE, "105", onAthlete);
        // The same listener is subscribed twice, yet the wait below expects only one listener on
        // each socket channel: RACE for the race, and RACE/105 for the athlete.
        sockets.subscribeAthlete(RACE, "105", onAthlete);
        waitFor(() -> socket.listeners(RACE) == 1 && socket.listeners(RACE + "/105") == 1);

        // Recording a finish passing for 105 both updates the athlete's record and sends one
        // message to each subscriber.
        api.passing(RACE, "105", "finish", 2900000);
        waitFor(() -> race.size() == 1 && athlete.size() == 1);
        assertEquals("finished", await((DefaultCallback<Athlete> cb) -> factory("copernico", false).provideAthleteService().getAthlete(RACE, "105", cb)).entity.getData().getStatus());
        // subscribing twice delivers once
        assertEquals(List.of("105true"), race);
        assertEquals(List.of("105"), athlete);

        sockets.unsubscribeAthlete(RACE, "105", onAthlete);
        // idleService follows each unsubscribe. The waits then see the athlete channel drop to 0
        // while the race channel stays at 1, and after that the race channel drop to 0.
        sockets.idleService();
        waitFor(() -> socket.listeners(RACE + "/105") == 0);
        assertEquals(1, socket.listeners(RACE));
        sockets.unsubscribeRace(RACE, onRace);
        sockets.idleService();
        waitFor(() -> socket.listeners(RACE) == 0);
    }

    @Test
    public void flattenEventNarrowsToTheNamedEventOnly() {
        // The record's top level is the 10k, and its events array holds a single relay entry with
        // its own status, distance and times.
        DataAthlete athlete = new Gson().fromJson("{\"event\":\"10k\",\"status\":\"running\",\"times\":{},"
                + "\"events\":[{\"event\":\"relay\",\"status\":\"finished\",\"distance\":10000,\"times\":{\"finish\":{\"time\":\"9\"}}}]}", DataAthlete.class);
        // A null or unknown event leaves the top-level fields as they were: still 10k with empty
        // times.
        athlete.flattenEvent(null);
        athlete.flattenEvent("marathon");
        assertEquals("10k", athlete.getEvent());
        assertTrue(athlete.getTimes().isEmpty());
        athlete.flattenEvent("relay");
        assertEquals("relay", athlete.getEvent());
        assertEquals("finished", athlete.getStatus());
        assertEquals(10000, athlete.getDistance(), 0);
        assertEquals("9", athlete.getTimes().get("finish").getTime());
        // a single-event athlete has nothing to narrow
        DataAthlete single = new Gson().fromJson("{\"event\":\"10k\"}", DataAthlete.class);
        // This record has no events array, so asking for relay changes nothing.
        single.flattenEvent("relay");
        assertEquals("10k", single.getEvent());
    }

    /**
     * Records what a callback received: entity on success, code on failure. done is set by either
     * path, so after a failure entity stays null, and after a success code stays null.
     */
    static class Result<T> implements DefaultCallback<T> {
        T entity;
        Integer code;
        boolean done;

        @Override
        public void onSuccess(T entity) {
            this.entity = entity;
            finish();
        }

        @Override
        public void onFailure(String message, int code) {
            this.code = code;
            finish();
        }

        private void finish() {
            // Every answer must arrive on the main thread. An answer on any other thread throws
            // here before done is set, so the waiting loop ends in its timeout.
            assertEquals("answered on the main thread", Looper.getMainLooper(), Looper.myLooper());
            done = true;
        }
    }

    /**
     * Starts the call with a fresh Result and waits until either onSuccess or onFailure has run.
     */
    private <T> Result<T> await(Consumer<DefaultCallback<T>> call) {
        Result<T> result = new Result<>();
        call.accept(result);
        waitFor(() -> result.done);
        return result;
    }

    /**
     * Polls for up to 10 seconds. Each round runs the main-looper tasks that are due, which is
     * where answers are delivered, then sleeps 5 ms so background threads can move on. The
     * deadline check ends a hung wait with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
