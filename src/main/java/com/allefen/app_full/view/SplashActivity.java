/*
 * First asks AppService whether this build's VERSION_CODE is deprecated; if it is, the screen
 * shows the update message and goes no further. Otherwise goOn picks a path. A launch flagged with
 * EXTRA_FROM_PUSH whose notification names a race loads that race's assets and has the live app
 * open it for REQUEST_RACE, and onActivityResult opens the selector when it returns. Any other
 * launch opens the selector after SPLASH_MILLIS, and openSelector always finishes the splash.
 */
package com.allefen.app_full.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.app_full.App;
import com.allefen.app_full.BuildConfig;
import com.allefen.app_full.R;
import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_commons.ioc.components.InjectableAppService;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_selector.view.ActivityRaceSelector;
import com.allefen.view_selector.view.ActivityRaceSelector_;

/**
 * The launcher: shows the splash, then the race selector. Opened from a push, it opens the push's
 * race live at once with the push data, and the selector once that race is closed. An app below
 * the profile's minimum version stops here with a message.
 */
public class SplashActivity extends AppCompatActivity implements InjectableAppService {

    /**
     * This boolean extra is read in goOn, and when it is absent it counts as false, so an ordinary
     * launch never parses notification data.
     */
    public static final String EXTRA_FROM_PUSH = "splashActivity:extra_from_push";
    static final int REQUEST_RACE = 1;
    private static final long SPLASH_MILLIS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The Runnable is held in one field because each method reference creates a new object, and
     * removeCallbacks in onDestroy must get the very instance that was posted.
     */
    private final Runnable openSelector = this::openSelector;
    private AppService appService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Injection has to come before the version check, which dereferences appService.
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
        appService.checkDeprecatedVersion(String.valueOf(BuildConfig.VERSION_CODE), new UnifiedDefaultCallback<Boolean>() {
            @Override
            public void onResult(boolean success, Boolean deprecated, String error, int code) {
                // A failed check passes a null value, so a failure is treated like "not
                // deprecated" and startup goes on.
                if (Boolean.TRUE.equals(deprecated)) {
                    ((TextView) findViewById(R.id.splash_message)).setText(R.string.update_required);
                } else {
                    goOn();
                }
            }
        });
    }

    @Override
    public void setAppService(AppService appService) {
        this.appService = appService;
    }

    private void goOn() {
        NotificationData data = getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false)
                ? NotificationConverter.getNotificationData(getIntent()) : null;
        // A push that names no race falls through to the timed selector.
        if (data != null && !StringUtils.isEmpty(data.getRace())) {
            ActivityRaceSelector.raceAssets(appService, data.getRace(), getString(R.string.display_language), new EmptyDefaultCallback<AppAssets>() {
                @Override
                public void onSuccess(AppAssets appAssets) {
                    ((App) getApplication()).getViewLiveApp().launchRace(SplashActivity.this, data.getRace(), REQUEST_RACE, appAssets, data);
                }
            });
        } else {
            handler.postDelayed(openSelector, SPLASH_MILLIS);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending openSelector, so the selector doesn't start after the splash was
        // closed within the 1.5 s.
        handler.removeCallbacks(openSelector);
        super.onDestroy();
    }

    /** Declared here, as the live module reports a race it could not open through it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: whether or not the race was shown, returning from it leads
        // to the selector.
        if (requestCode == REQUEST_RACE) openSelector();
    }

    private void openSelector() {
        ActivityRaceSelector_.intent(this).start();
        // Finishing takes the splash off the back stack, so pressing back in the selector doesn't
        // return here.
        finish();
    }
}
