package com.allefen.app_full.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.app_full.App;
import com.allefen.app_full.R;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_selector.view.ActivityRaceSelector_;

/**
 * The launcher: shows the splash, then the race selector. Opened from a push, it opens the push's
 * race live at once with the push data, and the selector once that race is closed.
 */
public class SplashActivity extends AppCompatActivity {

    public static final String EXTRA_FROM_PUSH = "splashActivity:extra_from_push";
    static final int REQUEST_RACE = 1;
    private static final long SPLASH_MILLIS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable openSelector = this::openSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        NotificationData data = getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false)
                ? NotificationConverter.getNotificationData(getIntent()) : null;
        if (data != null && !StringUtils.isEmpty(data.getRace())) {
            ((App) getApplication()).getViewLiveApp().launchRace(this, data.getRace(), REQUEST_RACE, null, data);
        } else {
            handler.postDelayed(openSelector, SPLASH_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openSelector);
        super.onDestroy();
    }

    /** Declared here, as the live module reports a race it could not open through it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RACE) openSelector();
    }

    private void openSelector() {
        ActivityRaceSelector_.intent(this).start();
        finish();
    }
}
