package com.allefen.view_rankings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.allefen.view_rankings.R;
import com.allefen.view_rankings.RankingsEnv;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.fragment.ComparatorFragment;
import com.allefen.view_rankings.fragment.RankingFragment;
import com.allefen.view_rankings.fragment.StatisticsFragment;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowed;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowedResponse;
import com.allefen.core_sportmaniacs.model.photo.Photo;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.view_commons.view.ActivityLogin_;
import com.allefen.view_rankings.fragment.GalleryFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The results race screen as the race selector opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends RankingsEnv {

    /**
     * Waits until the activity either closes or shows at least one row, so races that load and
     * races that fail both return once settled.
     */
    private MainActivity_ open(String race) {
        MainActivity_ main = open(MainActivity_.intent(app).id_race(race));
        until(() -> main.isFinishing() || rows(main).size() > 0);
        return main;
    }

    /**
     * Every tab is put under the single tag mainFragment, so this returns whichever tab is
     * current.
     */
    private static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("mainFragment");
    }

    /** The rows of the list the current tab shows. */
    private static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        Fragment tab = tab(main);
        // Each step is null-checked: with no tab, no view yet or no list, the result is an empty
        // list rather than a failure, which lets until poll it during loading.
        View list = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.list);
        Adapter adapter = list == null ? null : ((ListView) list).getAdapter();
        // Each row is String.valueOf of the adapter item, so the expected strings depend on the
        // items' toString.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    private static void click(Fragment tab, int id) {
        tab.requireView().findViewById(id).performClick();
    }

    private static void clickTab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idles so the tab's fragment transaction commits before tab() is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheRaceOnItsRankingsAndSwitchesTabs() {
        MainActivity_ main = open("101");

        assertTrue(tab(main) instanceof RankingFragment);
        assertTrue(shows(main.podiumLoading, "General"));
        // The back button shows the race's name.
        assertEquals("Valencia 10K", main.backButtonText.getText().toString());
        // Rows read as position, name and time; race 101 has 6 finishers.
        assertEquals("1. Luis Pérez 0:36:50", rows(main).get(0));
        assertEquals(6, rows(main).size());
        // The selected tab's label is white. Once another tab is selected, the previous label
        // turns to the grannySmith color.
        int white = ContextCompat.getColor(main, android.R.color.white);
        assertEquals(white, main.resultsText.getCurrentTextColor());

        clickTab(main, R.id.tab_comparator);
        Fragment comparator = tab(main);
        assertTrue(comparator instanceof ComparatorFragment);
        assertEquals(white, main.comparatorText.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.grannySmith), main.resultsText.getCurrentTextColor());
        TextView a = comparator.requireView().findViewById(R.id.athleteAText);
        TextView b = comparator.requireView().findViewById(R.id.athleteBText);
        // The comparator fills both athletes asynchronously; startsWith leaves room for the split
        // times that follow the names.
        until(() -> a.getText().toString().startsWith("Luis Pérez") && b.getText().toString().startsWith("Pablo Gil"));
        assertTrue(b.getText().toString().contains("5k: 0:18:50\nfinish: 0:38:50"));
        // a category picked in the comparator reaches the podium
        ((Spinner) comparator.requireView().findViewById(R.id.category)).setSelection(3);
        // Spinner index 3 must change athlete A and set the podium to female, so the comparator's
        // category choice reaches the podium.
        until(() -> a.getText().toString().startsWith("Ana García"));
        assertTrue(shows(main.podiumLoading, "female"));

        clickTab(main, R.id.tab_results);
        assertTrue(tab(main) instanceof RankingFragment);
        clickTab(main, R.id.tab_statistics);
        assertTrue(tab(main) instanceof StatisticsFragment);
        until(() -> rows(main).size() > 0);
        // The counts add up: 2 SENM plus 1 VETM make the 3 male, 2 SENF plus 1 VETF make the 3
        // female, and together they are the 6 General finishers.
        assertEquals(List.of("General: 6 finishers", "male: 3 finishers", "SENM: 2 finishers", "female: 3 finishers",
                "SENF: 2 finishers", "VETM: 1 finishers", "VETF: 1 finishers"), rows(main));

        // back from another tab returns to the rankings, back from there closes with the race
        main.onBackPressed();
        // Idles so the fragment change caused by back commits before the tab is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main) instanceof RankingFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // On closing, the result carries the race under EXTRA_RACE_SLUG, here the id 101 the
        // screen was opened with.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals("101", shadowOf(main).getResultIntent().getStringExtra(MainActivity.EXTRA_RACE_SLUG));
    }

    @Test
    public void signsTheAutologinUserInWhenNobodyIsLogged() {
        // Autologin is set on a builder that is never built and is turned off in finally whatever
        // the outcome, so later tests start without it.
        new ViewRankingsApp.Builder(app).enableAutologin("runner@example.com", "secret");
        try {
            open("101");
            User[] logged = new User[1];
            until(() -> {
                // Asks for the logged user on each poll; the callback may arrive on a later pass,
                // which is why it writes to a one-slot array that the next check reads.
                results.provideAppUserService().loggedUser(new EmptyDefaultCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        logged[0] = user;
                    }
                });
                return logged[0] != null;
            });
            // The signed-in user has the email given to enableAutologin.
            assertEquals("runner@example.com", logged[0].getEmail());
        } finally {
            new ViewRankingsApp.Builder(app).disableAutologin();
        }
    }

    @Test
    public void switchesEventThroughTheSwitcherResult() {
        MainActivity_ main = open("101");

        // back from the switcher changes nothing
        ActivitySwitchEvent_ switcher = openSwitcher(main);
        // In the switcher the screen opens, change race is hidden; the last part of this test
        // builds a switcher with hasGroup true to reach that button.
        assertEquals(View.GONE, switcher.findViewById(R.id.changeRace).getVisibility());
        switcher.onBackPressed();
        // Backing out leaves a result that must not close the main screen.
        answer(main, switcher);
        assertFalse(main.isFinishing());

        // picking the second event reloads the screen on it
        switcher = openSwitcher(main);
        ListView events = switcher.findViewById(R.id.list);
        // Race 101 has two events, and item 1 is the relay.
        until(() -> events.getAdapter() != null && events.getAdapter().getCount() == 2);
        assertEquals("Relay 2x5K", events.getAdapter().getItem(1));
        events.performItemClick(null, 1, 1);
        answer(main, switcher);
        // The reload is seen through a row that only the second event's rankings contain.
        until(() -> rows(main).contains("1. Raúl Marco 0:38:20"));
        assertTrue(shows(main.podiumLoading, "General"));

        // "change race" of a race in a group closes the screen
        switcher = Robolectric.buildActivity(ActivitySwitchEvent_.class,
                ActivitySwitchEvent_.intent(app).raceId("101").hasGroup(true).get()).setup().get();
        switcher.findViewById(R.id.changeRace).performClick();
        // onActivityResult is called directly with REQUEST_SWITCH_EVENT, because the main activity
        // didn't start this switcher and no queued request matches it.
        main.onActivityResult(MainActivity.REQUEST_SWITCH_EVENT, shadowOf(switcher).getResultCode(),
                shadowOf(switcher).getResultIntent());
        assertTrue(main.isFinishing());
    }

    private ActivitySwitchEvent_ openSwitcher(MainActivity main) {
        click(tab(main), R.id.eventButton);
        // peek leaves the request queued; answer later takes it off with
        // getNextStartedActivityForResult so the result goes to that request.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SWITCH_EVENT, started.requestCode);
        return Robolectric.buildActivity(ActivitySwitchEvent_.class, started.intent).setup().get();
    }

    private static void answer(MainActivity main, Activity switcher) {
        // The switcher must already be finishing, so its result code and intent are final.
        assertTrue(switcher.isFinishing());
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(switcher).getResultCode(), shadowOf(switcher).getResultIntent());
    }

    @Test
    public void picksACategory() {
        MainActivity_ main = open("101");

        click(tab(main), R.id.categoryButton);
        // Row 3 of the selector is female: the podium label changes and the list drops to the
        // three female finishers.
        pick(3);
        assertTrue(shows(main.podiumLoading, "female"));
        until(() -> rows(main).size() == 3);
        assertEquals("1. Ana García 0:41:00", rows(main).get(0));

        // from another tab a picked category opens the rankings on it
        clickTab(main, R.id.tab_statistics);
        // Opened directly on the activity while the statistics tab is shown; picking row 6, VETF,
        // must bring back the rankings tab with its single finisher.
        main.showCategorySelector();
        pick(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main) instanceof RankingFragment);
        until(() -> rows(main).size() == 1);
        assertEquals("1. Marta López 0:46:30", rows(main).get(0));
        assertTrue(shows(main.podiumLoading, "VETF"));
    }

    @Test
    public void aRaceWithoutEventsOrUnknownClosesWithTheError() {
        // Race 102 has no events and nope is unknown. Each must end the same way: the screen
        // finishes, the loading-error toast shows, and the requested slug is returned.
        for (String race : new String[]{"102", "nope"}) {
            MainActivity_ main = open(race);
            assertTrue(main.isFinishing());
            assertEquals(main.getString(R.string.vr_error_loading), ShadowToast.getTextOfLatestToast());
            assertEquals(race, shadowOf(main).getResultIntent().getStringExtra(MainActivity.EXTRA_RACE_SLUG));
        }
    }

    /**
     * The race is always 101, and about fills both athlete and photo, so one helper serves photo
     * and athlete pushes alike.
     */
    private static NotificationData push(String type, String about) {
        return new Gson().fromJson("{\"type\":\"" + type + "\",\"race\":\"101\",\"athlete\":\"" + about
                + "\",\"photo\":\"" + about + "\"}", NotificationData.class);
    }

    @Test
    public void actsOnThePushItWasOpenedWith() {
        // the push's race replaces the one asked for; the summary is held so that the gallery the
        // push opens acts before the reload replaces it. The "carrier" binding asks nothing here.
        results.provideAppUserService().actionBindingPicked("carrier", new EmptyDefaultCallback<>());
        // The gate is set before open, so the summary of the push's race is held until the login
        // has been checked below.
        summaryGate = new CountDownLatch(1);
        MainActivity_ main = open(MainActivity_.intent(app).id_race("102").notificationData(push("upload_photo", null)));
        Intent login = started(ActivityLogin_.class.getName());
        // The screen was asked for 102, yet the login intent carries the slug of the push's race,
        // 101.
        assertEquals("valencia-10k-2026", login.getStringExtra("race"));
        // Releasing the gate lets the summary load. The podium's General label marks the reload as
        // done, and the gallery the push opened must still be the current tab.
        summaryGate.countDown();
        until(() -> shows(main.podiumLoading, "General"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main) instanceof GalleryFragment);

        summaryGate = new CountDownLatch(1);
        // A new gate holds this screen's summary too, so the viewer is started from the push
        // before the reload.
        open(MainActivity_.intent(app).id_race("101").notificationData(push("photo", "p2")));
        Intent viewer = started(ImageViewerActivity_.class.getName());
        summaryGate.countDown();
        assertEquals("p2", ((Photo) viewer.getSerializableExtra("photo")).getId());
        // Setting up the viewer checks that it can start from that intent.
        Robolectric.buildActivity(ImageViewerActivity_.class, viewer).setup();

        // An athlete push for dorsal 103 opens the detail screen; once loaded, its text gives the
        // name, the dorsal, position 6 overall and position 1 in category.
        open(MainActivity_.intent(app).id_race("101").notificationData(push("athlete", "103")));
        TextView details = Robolectric.buildActivity(AthleteDetailActivity_.class,
                started(AthleteDetailActivity_.class.getName())).setup().get().findViewById(R.id.details);
        until(() -> details.getText().toString().startsWith("Marta López\nDorsal 103\nPosition 6, in category 1"));
    }

    @Test
    public void searchesAndFollowsTheRaceAthletes() {
        MainActivity_ main = open("101");
        // Runs twice: the first pass follows the athlete and the second unfollows, so the row's
        // checked state reflects what the previous pass left.
        for (boolean follow : new boolean[]{true, false}) {
            click(tab(main), R.id.searchButton);
            SearchAndFollowActivity_ search = Robolectric.buildActivity(SearchAndFollowActivity_.class,
                    started(SearchAndFollowActivity_.class.getName())).setup().get();
            ListView list = search.findViewById(R.id.list);
            // Ten athletes are listed before filtering.
            until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
            // Filtering takes effect at once: right after setText the list holds the single match,
            // dorsal 101, with no wait.
            search.search.setText("garc");
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("101 Ana García", list.getAdapter().getItem(0));
            assertEquals(!follow, list.isItemChecked(0));
            list.performItemClick(null, 0, 0);

            List<String> followed = new ArrayList<>();
            // The assertion comes straight after this call with no until, so it relies on the
            // callback having run before getAthletesFollowed returns.
            results.provideAthleteService().getAthletesFollowed("valencia-10k-2026", new EmptyDefaultCallback<AthleteFollowedResponse>() {
                @Override
                public void onSuccess(AthleteFollowedResponse response) {
                    for (AthleteFollowed athlete : response.getData()) followed.add(athlete.getDorsal());
                }
            });
            // After following, dorsal 101 is listed; after unfollowing, none is.
            assertEquals(follow ? List.of("101") : List.of(), followed);
        }
    }
}
