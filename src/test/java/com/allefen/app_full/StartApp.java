/*
 * Walks the app once: it starts AppEnv, opens the app from its launcher intent and follows the
 * splash to the race selector, then opens the first race live and in results. Each screen is given
 * time to load and then drawn into a numbered PNG. GraphicsMode NATIVE makes the drawing produce
 * real pixels, and the servers are stopped in finally even when a step fails.
 */
package com.allefen.app_full;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allefen.app_full.view.SplashActivity;
import com.allefen.view_live.view.ActivityMap_;
import com.allefen.view_rankings.view.MainActivity_;
import com.allefen.view_selector.view.ActivityRaceSelector_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README): the stand-in server, then the app from its launcher, through the
 * race selector into one race live and one in results, saving each screen it opens as a PNG in
 * target/screens. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Prefixes file names so they sort in visit order: 1-splash, 2-race-selector, 3-live-map,
     * 4-results.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        AppEnv env = new AppEnv();
        try {
            Intent launcher = env.app.getPackageManager().getLaunchIntentForPackage(env.app.getPackageName());
            // The launcher must resolve to SplashActivity for the walk to start there.
            assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            save(splash, "splash");

            // Two seconds of looper time let the splash move on to the selector before follow
            // looks for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ActivityRaceSelector_ selector = AppEnv.follow(splash, ActivityRaceSelector_.class).get();
            ViewGroup races = selector.findViewById(R.id.vs_races);
            AppEnv.until(() -> races.getChildCount() > 0);
            save(selector, "race-selector");

            // Both buttons of the first row are pressed on the same selector, so each follow reads
            // the next activity it started.
            races.getChildAt(0).findViewById(R.id.vs_race_live).performClick();
            save(AppEnv.follow(selector, ActivityMap_.class).get(), "live-map");

            races.getChildAt(0).findViewById(R.id.vs_race_results).performClick();
            save(AppEnv.follow(selector, MainActivity_.class).get(), "results");
        } finally {
            env.stop();
        }
    }

    /** Lets the screen load and settle, then draws its window into target/screens/N-name.png. */
    private void save(Activity activity, String name) throws Exception {
        // Two real seconds for background loads, then a second of looper time for posted work.
        long loaded = System.currentTimeMillis() + 2000;
        AppEnv.until(() -> System.currentTimeMillis() > loaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, so layout must have run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", ++screens + "-" + name + ".png");
        // Creates the directory on the first save.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
