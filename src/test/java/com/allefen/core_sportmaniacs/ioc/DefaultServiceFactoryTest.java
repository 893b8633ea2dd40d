/*
 * Drives the services DefaultServiceFactory provides for races, rankings, athletes, photos,
 * inscriptions and user accounts against a local StandInServer serving ResultsApi. The static call
 * helper is the common path for every request here. It hands a lambda a DefaultCallback that
 * records the value, or the failure message and code. It then idles the Robolectric main looper
 * until that callback has run or ten seconds pass, and fails the test if none came. Several tests
 * chain calls whose later results depend on earlier ones, such as login before token checks or a
 * follow before an unfollow.
 */
package com.allefen.core_sportmaniacs.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.ChangePasswordCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.ChangePasswordResponse;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.Credentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.PhotoUserCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.RacePhotoCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.RecoveryPasswordCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.RegisterCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.ResponseSavePhoto;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.TokenCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.UpdateCredentials;
import com.allefen.core_sportmaniacs.model.Category;
import com.allefen.core_sportmaniacs.model.athlete.Athlete;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowed;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowedResponse;
import com.allefen.core_sportmaniacs.model.club.Club;
import com.allefen.core_sportmaniacs.model.inscription.Form;
import com.allefen.core_sportmaniacs.model.inscription.PriceDataResponse;
import com.allefen.core_sportmaniacs.model.photo.Photo;
import com.allefen.core_sportmaniacs.model.race.Race;
import com.allefen.core_sportmaniacs.model.ranking.RankingData;
import com.allefen.core_sportmaniacs.model.athlete.AthleteResponse;
import com.allefen.core_sportmaniacs.model.athlete.AthleteShortResponse;
import com.allefen.core_sportmaniacs.model.club.ClubResponse;
import com.allefen.core_sportmaniacs.model.inscription.ApplyResponse;
import com.allefen.core_sportmaniacs.model.inscription.FormResponse;
import com.allefen.core_sportmaniacs.model.photo.PhotosResponse;
import com.allefen.core_sportmaniacs.model.race.RaceGroupResponse;
import com.allefen.core_sportmaniacs.model.race.RacePrefetchResponse;
import com.allefen.core_sportmaniacs.model.race.RaceResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingModificationResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingResponse;
import com.allefen.core_sportmaniacs.model.user.ResponseLogin;
import com.allefen.core_sportmaniacs.model.user.ResponseUpdate;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.inscription.InscriptionService;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.stubs.server.ResultsApi;
import com.allefen.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The results services the factory builds, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultServiceFactoryTest {

    /** What a callback was given, and whether it ran on the main thread. */
    static class Result<T> {
        /**
         * Set only by finish, so the wait loop in call can tell an answer apart from a null value.
         */
        boolean done;
        /**
         * True when the callback ran on the main looper's thread; tests assert it to check that
         * answers are delivered there.
         */
        boolean onMain;
        T value;
        /**
         * message and code are filled only on failure; code stays 0 after a success.
         */
        String message;
        int code;
    }

    /** Starts a call and runs the main looper until its callback ran. */
    static <T> Result<T> call(Consumer<DefaultCallback<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        // Both outcomes write into the one Result; the caller's lambda passes this callback to the
        // service method under test.
        call.accept(new DefaultCallback<T>() {
            @Override
            public void onSuccess(T entity) {
                result.value = entity;
                finish();
            }

            @Override
            public void onFailure(String message, int code) {
                result.message = message;
                result.code = code;
                finish();
            }

            void finish() {
                // Compares the current thread's looper with the main one, so a callback run on a
                // worker thread records false.
                result.onMain = Looper.myLooper() == Looper.getMainLooper();
                result.done = true;
            }
        });
        // Waits at most 10 000 ms; each pass runs pending main-looper tasks and sleeps 5 ms so
        // network threads can progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Turns a missing answer into a clear failure here instead of a NullPointerException on
        // value in the caller.
        assertTrue("no answer", result.done);
        return result;
    }

    StandInServer server;
    CSServiceFactory factory;

    @Before
    public void setUp() throws Exception {
        // A new server is built for each test and stopped in tearDown, so data one test changes,
        // such as a password or an uploaded photo, is not read by another through it.
        server = new StandInServer(0);
        server.api(ResultsApi.PREFIX, new ResultsApi(server)).start();
        factory = new DefaultServiceFactory(RuntimeEnvironment.getApplication(), null, server.baseUrl(ResultsApi.PREFIX));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void racesOfTheGroupOneRaceAndItsEventInformation() throws Exception {
        RaceService races = factory.provideRaceService();
        // The group timepulse holds two races, and the unfiltered list also returns two.
        assertEquals(2, call((DefaultCallback<RaceGroupResponse> c) -> races.getRacesListByGroup("timepulse", "es", c)).value.getData().size());
        assertEquals(2, call((DefaultCallback<RacePrefetchResponse> c) -> races.getRacesList(c)).value.getData().size());

        Result<RaceResponse> race = call((DefaultCallback<RaceResponse> c) -> races.getRace("101", "es", c));
        // The race answer must arrive on the main thread, as recorded by finish.
        assertTrue(race.onMain);
        assertTrue(race.value.isOk());
        Race data = race.value.getData();
        assertEquals("valencia-10k-2026", data.getSlug());
        assertEquals("1011", data.getEvents().get(0).getId());
        assertTrue(data.getEvents().get(0).hasRanking());
        // The first event reports a ranking while its status stays null.
        assertNull(data.getEvents().get(0).getStatus());

        RaceInfo info = call((DefaultCallback<RaceInfo> c) -> races.getEventInfo("1011", "es", c)).value;
        assertEquals("map", info.getData().get(0).getName());
        // Event info is a list of named blocks whose data is raw JSON; the map block carries five
        // points under the key coordenates, spelled as the server sends it.
        assertEquals(5, info.getData().get(0).getDataAsObject().getAsJsonArray("coordenates").size());
        // Wave times come through as strings with milliseconds and no zone, not as parsed dates.
        assertEquals("2026-12-13T09:00:00.000", info.getData().get(1).getDataAsObject()
                .getAsJsonArray("waves").get(0).getAsJsonObject().get("utc_date").getAsString());

        // Unknown race ids and unknown groups fail with the HTTP status 404 as the error code.
        assertEquals(404, call((DefaultCallback<RaceResponse> c) -> races.getRace("999", "es", c)).code);
        assertEquals(404, call((DefaultCallback<RaceGroupResponse> c) -> races.getRacesListByGroup("other", "es", c)).code);
    }

    @Test
    public void rankingsAreComputedFromTheSplitTimes() throws Exception {
        RankingService rankings = factory.provideRankingService();
        RankingData summary = call((DefaultCallback<RankingResponse> c) -> rankings.getSummary("1011", "es", c)).value.getData();
        List<String> values = new ArrayList<>();
        for (Category category : summary.getCategories()) values.add(category.getValue());
        // Category order: General first, then male with SENM, female with SENF, then VETM and
        // VETF.
        assertEquals(List.of("General", "male", "SENM", "female", "SENF", "VETM", "VETF"), values);
        Category general = summary.getCategories().get(0);
        // The summary keeps three athletes in General, while the full ranking below lists six.
        assertEquals(3, general.getAthletes().size());
        assertEquals("Luis", general.getAthletes().get(0).getName());
        // Times are milliseconds: 2 210 000 ms is 36 min 50 s, the leader's time.
        assertEquals(Long.valueOf(2210000), general.getAthletes().get(0).getTime());

        // six finished; the two without a finish time are left out
        assertEquals(6, call((DefaultCallback<RankingResponse> c) -> rankings.get("1011", "es", c)).value.getData().getCategories().get(0).getAthletes().size());
        // Event 1012 has two ranked athletes in its first category.
        assertEquals(2, call((DefaultCallback<RankingResponse> c) -> rankings.getFull("1012", "es", c)).value.getData().getCategories().get(0).getAthletes().size());

        // The last modification is an epoch-millisecond instant: start plus 2 790 000 ms is 46 min
        // 30 s after 09:00 UTC, that is 09:46:30.
        long start = Instant.parse("2026-12-13T09:00:00Z").toEpochMilli();
        assertEquals(Long.valueOf(start + 2790000), call((DefaultCallback<RankingModificationResponse> c) -> rankings.getLastModification("1011", "es", c)).value.getData());
        // Event 9 is unknown, so its summary fails with 404.
        assertEquals(404, call((DefaultCallback<RankingResponse> c) -> rankings.getSummary("9", "es", c)).code);
    }

    @Test
    public void athletesAndClubs() throws Exception {
        AthleteService athletes = factory.provideAthleteService();
        Athlete ana = call((DefaultCallback<AthleteResponse> c) -> athletes.getAthlete("101", "1011", "es", c)).value.getData();
        // Ana is third overall and first in her category; Elena below has no overall position at
        // all.
        assertEquals(Integer.valueOf(3), ana.getPos());
        assertEquals(Integer.valueOf(1), ana.getCategoryPos());
        Athlete elena = call((DefaultCallback<AthleteResponse> c) -> athletes.getAthlete("105", "1011", "es", c)).value.getData();
        assertNull(elena.getPos());
        assertEquals(404, call((DefaultCallback<AthleteResponse> c) -> athletes.getAthlete("999", "1011", "es", c)).code);

        // The athlete list is looked up by race slug, not by id, and holds ten entries.
        assertEquals(10, call((DefaultCallback<AthleteShortResponse> c) -> athletes.getAthletes("valencia-10k-2026", c)).value.getData().size());
        assertTrue(call((DefaultCallback<RankingModificationResponse> c) -> athletes.getLastModification("101", "1011", "es", c)).value.isOk());

        Map<String, Integer> clubs = new HashMap<>();
        // Clubs are keyed by name, so duplicate names would collapse; a size of four means four
        // distinct names.
        for (Club club : call((DefaultCallback<ClubResponse> c) -> athletes.getClubs(c)).value.getData()) clubs.put(club.getName(), club.getAthletes());
        assertEquals(Integer.valueOf(4), clubs.get("Runners VLC"));
        assertEquals(4, clubs.size());
    }

    @Test
    public void followsAreKeptOnTheDevicePerRace() throws Exception {
        AthleteService athletes = factory.provideAthleteService();
        String race = "valencia-10k-2026";
        // Following answers true; after a second follow and an unfollow only dorsal 102 remains
        // for this race, and another race has no follows, so follows are stored per race slug.
        assertTrue(call((DefaultCallback<Boolean> c) -> athletes.setAthleteFollowed(race, new AthleteFollowed("101"), c)).value);
        call((DefaultCallback<Boolean> c) -> athletes.setAthleteFollowed(race, new AthleteFollowed("102"), c));
        assertTrue(call((DefaultCallback<Boolean> c) -> athletes.setAthleteUnfollowed(race, new AthleteFollowed("101"), c)).value);

        List<AthleteFollowed> followed = call((DefaultCallback<AthleteFollowedResponse> c) -> athletes.getAthletesFollowed(race, c)).value.getData();
        assertEquals(1, followed.size());
        assertEquals("102", followed.get(0).getDorsal());
        assertTrue(call((DefaultCallback<AthleteFollowedResponse> c) -> athletes.getAthletesFollowed("turia-half-2026", c)).value.getData().isEmpty());
    }

    @Test
    public void photosOfTheRaceAndOfOneAthlete() throws Exception {
        PhotoService photos = factory.providePhotoService();
        List<Photo> all = call((DefaultCallback<PhotosResponse> c) -> photos.getAllPhotos("101", "es", c)).value.getData().getPhotos();
        assertEquals(3, all.size());
        // Photo URLs end with the server's results/photos path followed by the photo id.
        assertTrue(all.get(0).getUrl().endsWith("/results/photos/p1"));
        // An athlete's photos are found by race slug, event id and dorsal; Ana has only p1.
        List<Photo> ana = call((DefaultCallback<PhotosResponse> c) -> photos.getAthletePhotos("valencia-10k-2026", "1011", "101", "es", c)).value.getData().getPhotos();
        assertEquals(1, ana.size());
        assertEquals("p1", ana.get(0).getId());
    }

    @Test
    public void inscriptionFormAndItsPrice() throws Exception {
        InscriptionService inscriptions = factory.provideInscriptionService();
        Form form = call((DefaultCallback<FormResponse> c) -> inscriptions.getForm("1011", c)).value.getData();
        // The form's base price is 15, compared exactly (delta 0).
        assertEquals(15, form.getPrice().getAmount(), 0);
        // Field 4 (size) depends on tshirt and is shown only for the value yes.
        Form.Field size = form.getFields().get(4);
        assertEquals("tshirt", size.getDependency().getField());
        assertEquals(List.of("yes"), size.getDependency().getValues());
        // Field 6 depends on insurance but lists no values, so getValues is null.
        Form.Field club = form.getFields().get(6);
        assertEquals("insurance", club.getDependency().getField());
        assertNull(club.getDependency().getValues());
        // Option 1 of field 3 costs 8.5; option prices are added to the base price.
        assertEquals(8.5, form.getFields().get(3).getOptions().get(1).getPrice().getAmount(), 0);
        assertEquals("EUR", form.getFields().get(5).getOptions().get(1).getPrice().getCurrency());

        HashMap<String, String> values = new HashMap<>(Map.of("event", "1011", "name", "Ana", "email", "ana@example.com",
                "gender", "female", "tshirt", "yes", "size", "M", "insurance", "full"));
        PriceDataResponse price = call((DefaultCallback<PriceDataResponse> c) -> inscriptions.getPrice(values, c)).value;
        assertTrue(price.isOk());
        // 15 base + 8.5 + 4 from the chosen options gives 27.5.
        assertEquals(15 + 8.5 + 4, price.getData().getPrice().getAmount(), 0);

        // without a size the t-shirt is incomplete; the personal step alone still passes
        values.remove("size");
        // The full check still answers through onSuccess, with size marked required in its error
        // map; validating only the personal step ignores the t-shirt fields.
        assertEquals("required", call((DefaultCallback<PriceDataResponse> c) -> inscriptions.validateForm(values, c)).value.getData().getErrors().get("size"));
        assertTrue(call((DefaultCallback<PriceDataResponse> c) -> inscriptions.validateForm(values, "personal", c)).value.isOk());
        // Applying with the same incomplete values is refused with 400.
        assertEquals(400, call((DefaultCallback<ApplyResponse> c) -> inscriptions.applyForm("1011", values, c)).code);

        // With tshirt no, size is no longer needed: the price drops by 8.5 to 19 (27.5 − 8.5), and
        // the application is accepted with id i1.
        values.put("tshirt", "no");
        assertEquals(19, call((DefaultCallback<PriceDataResponse> c) -> inscriptions.getPrice(values, c)).value.getData().getPrice().getAmount(), 0);
        assertEquals("i1", call((DefaultCallback<ApplyResponse> c) -> inscriptions.applyForm("1011", values, c)).value.getData().getId());
    }

    /**
     * Logs in as the server's known account; only the password varies between calls.
     */
    Result<ResponseLogin> login(AppUserService users, String password) throws InterruptedException {
        return call((DefaultCallback<ResponseLogin> c) -> users.login(new Credentials("runner@example.com", password, "android", "push", "device", "app"), c));
    }

    /**
     * Returns the user stored after the last login or registration, or null when none is stored.
     */
    User logged(AppUserService users) throws InterruptedException {
        return call((DefaultCallback<User> c) -> users.loggedUser(c)).value;
    }

    @Test
    public void accountsLoginUpdateTokenAndPasswords() throws Exception {
        AppUserService users = factory.provideAppUserService();
        // A refused login fails with 401 and leaves no user stored.
        assertEquals(401, login(users, "wrong").code);
        assertNull(logged(users));

        Result<ResponseLogin> login = login(users, "secret");
        assertTrue(login.onMain);
        assertEquals("ok", login.value.getStatus());
        // The token is read from the stored user, so the login must have saved it.
        String token = logged(users).getToken();
        assertEquals("u1", logged(users).getId());
        assertNotNull(token);

        // The token is passed per call: a bad one gets 401, while a valid one updates the name and
        // also the stored user's phone.
        assertEquals(401, call((DefaultCallback<ResponseUpdate> c) -> users.updateUser(new UpdateCredentials("Ana", null, "600"), c, "not-a-token", "es")).code);
        assertEquals("Ana", call((DefaultCallback<ResponseUpdate> c) -> users.updateUser(new UpdateCredentials("Ana", null, "600"), c, token, "es")).value.getData().getName());
        assertEquals("600", logged(users).getPhone());

        assertTrue(call((DefaultCallback<ResponseLogin> c) -> users.validateToken(new TokenCredentials(token), c)).value.isOk());
        assertEquals(401, call((DefaultCallback<ResponseLogin> c) -> users.validateToken(new TokenCredentials("nope"), c)).code);

        // Changing the password checks the old one first (400 if wrong); afterwards only the new
        // password logs in.
        assertEquals(400, call((DefaultCallback<ChangePasswordResponse> c) -> users.changePassword(new ChangePasswordCredentials("wrong", "new"), c, token)).code);
        assertTrue(call((DefaultCallback<ChangePasswordResponse> c) -> users.changePassword(new ChangePasswordCredentials("secret", "new"), c, token)).value.isOk());
        assertEquals(401, login(users, "secret").code);
        assertTrue(login(users, "new").value.isOk());

        // Recovery answers ok for a known email and 404 for an unknown one.
        assertTrue(call((DefaultCallback<ResponseSavePhoto> c) -> users.recoveryPassword(new RecoveryPasswordCredentials("runner@example.com"), "es", c)).value.isOk());
        assertEquals(404, call((DefaultCallback<ResponseSavePhoto> c) -> users.recoveryPassword(new RecoveryPasswordCredentials("nobody@example.com"), "es", c)).code);

        RegisterCredentials newUser = new RegisterCredentials("new@example.com", "pw", "New", "Runner");
        // Registering also stores the new user as logged in; registering the same email again
        // fails with 409.
        assertTrue(call((DefaultCallback<ResponseLogin> c) -> users.register(newUser, "es", c)).value.isOk());
        assertEquals("new@example.com", logged(users).getEmail());
        assertEquals(409, call((DefaultCallback<ResponseLogin> c) -> users.register(newUser, "es", c)).code);
    }

    @Test
    public void uploadedPhotosAreListedNext() throws Exception {
        AppUserService users = factory.provideAppUserService();
        // The image is sent as a data URL with base64 PNG content.
        String image = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(new byte[]{1, 2, 3});
        RacePhotoCredentials photo = new RacePhotoCredentials("race", image, "valencia-10k-2026", "", null, null, "{}");
        // Uploading before any login fails with 401, even when a user id is given.
        assertEquals(401, call((DefaultCallback<ResponseSavePhoto> c) -> users.saveRaceImage(photo, c, "u1")).code);

        login(users, "secret");
        User user = logged(users);
        // After login the upload gets id up1 and is listed after the three race photos, at index
        // 3.
        assertEquals("up1", call((DefaultCallback<ResponseSavePhoto> c) -> users.saveRaceImage(photo, c, user.getId())).value.getData().getId());
        List<Photo> all = call((DefaultCallback<PhotosResponse> c) -> factory.providePhotoService().getAllPhotos("101", "es", c)).value.getData().getPhotos();
        assertEquals("up1", all.get(3).getId());

        assertTrue(call((DefaultCallback<ResponseSavePhoto> c) -> users.saveProfileImage(new PhotoUserCredentials("profile", image), c, user.getToken())).value.isOk());
        User checked = call((DefaultCallback<ResponseLogin> c) -> users.validateToken(new TokenCredentials(user.getToken()), c)).value.getData();
        // The profile image is read back through validateToken, whose user photo's getSm URL now
        // ends in /photos/up2.
        assertTrue(checked.getUserPhoto().getSm().endsWith("/photos/up2"));
    }

    @Test
    public void rememberedChoicesAreKeptOnTheDevice() throws Exception {
        AppUserService users = factory.provideAppUserService();
        // Leads answers are stored per email: only the email marked with dontAskForLeads reads
        // true afterwards.
        assertFalse(call((DefaultCallback<Boolean> c) -> users.askedForLeads("runner@example.com", c)).value);
        call((DefaultCallback<Boolean> c) -> users.dontAskForLeads("runner@example.com", c));
        assertTrue(call((DefaultCallback<Boolean> c) -> users.askedForLeads("runner@example.com", c)).value);
        assertFalse(call((DefaultCallback<Boolean> c) -> users.askedForLeads("other@example.com", c)).value);

        // Both athlete checks read false for a race until askedForAthlete records it with true.
        assertFalse(call((DefaultCallback<Boolean> c) -> users.shouldAskForAthlete("Valencia 10K", c)).value);
        assertFalse(call((DefaultCallback<Boolean> c) -> users.askedAsAthlete("Valencia 10K", c)).value);
        call((DefaultCallback<Boolean> c) -> users.askedForAthlete("Valencia 10K", true, c));
        assertTrue(call((DefaultCallback<Boolean> c) -> users.shouldAskForAthlete("Valencia 10K", c)).value);
        assertTrue(call((DefaultCallback<Boolean> c) -> users.askedAsAthlete("Valencia 10K", c)).value);

        // No action binding is selected until one is picked.
        assertNull(call((DefaultCallback<String> c) -> users.actionBindingSelected(c)).value);
        call((DefaultCallback<Boolean> c) -> users.actionBindingPicked("leads", c));
        assertEquals("leads", call((DefaultCallback<String> c) -> users.actionBindingSelected(c)).value);
    }
}
