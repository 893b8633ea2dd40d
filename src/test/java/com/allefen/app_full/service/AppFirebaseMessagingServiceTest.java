/*
 * Drives the app's Firebase messaging service directly with hand-built RemoteMessage objects and
 * checks where each push ends up: taken by an open live map, taken by a race selector on screen,
 * or posted to the notification tray as a notification that opens the splash screen. Each test
 * gets a fresh AppEnv, and its app supplies the notification manager. The Robolectric shadow of
 * that manager serves as the tray, and env.stop() runs after every test. A third test checks that
 * a token from onNewToken is kept and later sent as a push registration once the live module opens
 * a race.
 */
package com.allefen.app_full.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allefen.app_full.App;
import com.allefen.app_full.AppEnv;
import com.allefen.app_full.view.SplashActivity;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_live.view.ActivityMap_;
import com.allefen.view_selector.view.ActivityRaceSelector_;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Pushes as the Firebase host hands them to the app's service: offered to the live, rankings and
 * selector modules, else posted to the tray.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    /**
     * Race id used by most pushes and by openLive. The second test switches to another id so that
     * a later push can be told apart by its own data.
     */
    private static final String RACE = "valencia-10k-2026";

    private AppEnv env;
    private App app;
    private AppFirebaseMessagingService service;
    private NotificationManager manager;
    /**
     * Shadow of manager, read to count the notifications the service posted and to inspect them.
     */
    private ShadowNotificationManager tray;

    @Before
    public void start() throws Exception {
        env = new AppEnv();
        app = env.app;
        // setupService runs the service through its creation, so onMessageReceived can be called
        // on it the way the Firebase host calls it.
        service = Robolectric.setupService(AppFirebaseMessagingService.class);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        tray = shadowOf(manager);
    }

    @After
    public void stop() {
        env.stop();
    }

    /**
     * Builds a data push from alternating arguments: each even-indexed one is a key and the next
     * one is its value, all stored as strings beside a fixed "from" sender. The arguments must
     * come in pairs. For example, push("type","split","race",r) gives a bundle with from, type and
     * race.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    /** The race opened live from a plain activity, as the selector does. */
    private ActivityController<ActivityMap_> openLive(String race) {
        // launchRace is given the host, the race id and 1. AppEnv.follow then turns the host's
        // next activity into a controller for ActivityMap_, which each caller tears down with
        // pause, stop and destroy.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        app.getViewLiveApp().launchRace(host, race, 1);
        return AppEnv.follow(host, ActivityMap_.class);
    }

    @Test
    public void pushForTheRaceOnTheLiveMapIsClaimedByTheLiveModule() {
        ActivityController<ActivityMap_> map = openLive(RACE);
        service.onMessageReceived(push("type", "athlete", "race", RACE, "athlete", "3", "title", "Ana", "body", "passed 5K"));
        // The live module claims the push by starting the map with the push data. That is why the
        // started intent is checked. An empty tray confirms the push was not also posted as a
        // notification.
        Intent toMap = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMap_.class.getName(), toMap.getComponent().getClassName());
        assertEquals("3", NotificationConverter.getNotificationData(toMap).getAthlete());
        assertEquals(0, tray.size());
        map.pause().stop().destroy();
    }

    @Test
    public void pushForNoOpenRaceGoesToTheTrayUnlessTheSelectorIsShown() {
        // With neither a live map nor the selector open, this push falls through to the tray.
        service.onMessageReceived(push("type", "photos", "race", RACE, "title", "New photos", "body", "12 new photos"));
        assertEquals(1, tray.size());
        Notification notification = tray.getNotification(0);
        assertEquals("New photos", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("12 new photos", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind contentIntent is what a tap would open: the splash screen,
        // flagged as coming from a push, with the push data readable through
        // NotificationConverter.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra(SplashActivity.EXTRA_FROM_PUSH, false));
        assertEquals(RACE, NotificationConverter.getNotificationData(opens).getRace());

        // a second push, while the first is untapped, opens its own data
        service.onMessageReceived(push("type", "athlete", "race", "turia-half-2026", "athlete", "7", "title", "Second"));
        // Index 0 is read again, and it must now carry the second push's athlete and race.
        opens = shadowOf(tray.getNotification(0).contentIntent).getSavedIntent();
        assertEquals("7", NotificationConverter.getNotificationData(opens).getAthlete());
        assertEquals("turia-half-2026", NotificationConverter.getNotificationData(opens).getRace());

        // a push without data posts nothing
        manager.cancelAll();
        // cancelAll clears the tray first, so the zero count below comes only from this message.
        // Keys prefixed gcm.notification make up a RemoteMessage's notification part, which leaves
        // its data map empty.
        Bundle notificationOnly = new Bundle();
        notificationOnly.putString("gcm.notification.title", "Hello");
        service.onMessageReceived(new RemoteMessage(notificationOnly));
        assertEquals(0, tray.size());

        // while the race selector is on screen, it claims the push and opens its race live
        ActivityController<ActivityRaceSelector_> selector = Robolectric.buildActivity(ActivityRaceSelector_.class).setup();
        // This push has no title or body. The started activity is read from the selector's own
        // shadow, because the selector is what launches the map here.
        service.onMessageReceived(push("type", "split", "race", RACE, "split", "5k"));
        Intent live = AppEnv.started(() -> shadowOf(selector.get()).getNextStartedActivity());
        assertEquals(ActivityMap_.class.getName(), live.getComponent().getClassName());
        assertEquals(0, tray.size());
        selector.pause().stop().destroy();
    }

    @Test
    public void onNewTokenKeepsTheTokenTheLiveModuleRegisters() {
        // LAST_TOKEN is static, so the token outlives this call and is still there when the live
        // module opens later.
        service.onNewToken("token-42");
        assertEquals("token-42", AppFirebaseMessagingService.LAST_TOKEN);
        openLive(RACE).pause().stop().destroy();
        // Registration happens in the background. The test therefore polls until env.copernico has
        // recorded one, then reads its token field.
        AppEnv.until(() -> !env.copernico.pushRegistrations.isEmpty());
        assertEquals("token-42", env.copernico.pushRegistrations.get(0).get("token").getAsString());
    }
}
