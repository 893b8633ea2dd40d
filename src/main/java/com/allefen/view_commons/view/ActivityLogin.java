/*
 * Sign-in screen built with AndroidAnnotations: init() injects the user service, and each tap on
 * login sends one request assembled from the two fields, the token extra, a device identifier and
 * the app's package name.
 */
package com.allefen.view_commons.view;

import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.Credentials;
import com.allefen.core_sportmaniacs.model.user.ResponseLogin;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.R;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.ioc.components.InjectableAppUserService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Sign-in with email and password; the result is OK once the account API accepts them.
 */
@EActivity(R.layout.vc_activity_login)
public class ActivityLogin extends AppCompatActivity implements InjectableAppUserService {

    /** The race the caller was on when it asked for a login. */
    @Extra
    protected String race;

    /** The push token, registered with the session. */
    @Extra
    protected String token;

    @ViewById
    protected EditText email;

    @ViewById
    protected EditText password;

    private AppUserService appUserService;

    @AfterViews
    void init() {
        // Injection happens once the views are bound; loginClicked() relies on appUserService
        // being set by then.
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
    }

    @Click
    void loginClicked() {
        // ANDROID_ID from the system settings identifies the device in the credentials alongside
        // the push token.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        Credentials credentials = new Credentials(email.getText().toString().trim(), password.getText().toString(), "android", token, deviceId, getPackageName());
        appUserService.login(credentials, new UnifiedDefaultCallback<ResponseLogin>() {
            @Override
            public void onResult(boolean success, ResponseLogin result, String error, int code) {
                // A transport failure, a missing body and a body whose isOk() is false all take
                // the toast branch.
                if (success && result != null && result.isOk()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The screen stays open so the user can correct the fields and tap again.
                    Toast.makeText(ActivityLogin.this, R.string.vc_login_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setAppUserService(AppUserService appUserService) {
        this.appUserService = appUserService;
    }
}
