/*
 * Built with AndroidAnnotations: extras and views are bound before init() runs, init() injects the
 * user service and writes one line per matching action into the text view, and the continue click
 * either finishes at once or first records through the user service that leads should not be asked
 * again.
 */
package com.allefen.view_commons.view;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_proxy.model.race.CVActionBinding;
import com.allefen.core_proxy.model.race.CVActionDescriptor;
import com.allefen.core_sportmaniacs.model.user.User;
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
 * The gate before an action: shows what the binding asks for the target (the user fields of a
 * "leads" action, the carriers of a "carrier" one). Continuing returns OK, and once the leads
 * were shown they are not asked again; back cancels.
 */
@EActivity(R.layout.vc_activity_action_binding)
public class ActivityActionBinding extends AppCompatActivity implements InjectableAppUserService {

    @Extra
    protected CVActionBinding actionBinding;

    @Extra
    protected String raceSlug;

    /** The push token of the device. */
    @Extra
    protected String token;

    @Extra
    protected String actionTarget;

    @ViewById
    protected TextView actions;

    private AppUserService appUserService;
    private boolean asksLeads = false;

    @AfterViews
    void init() {
        // Must run before any click, since continueButtonClicked() calls appUserService.
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
        StringBuilder text = new StringBuilder();
        if (actionBinding.getActions() != null) {
            for (CVActionDescriptor action : actionBinding.getActions()) {
                // Null entries and actions for other targets are skipped; actionTarget is
                // dereferenced, so it has to be supplied.
                if (action == null || !actionTarget.equals(action.getTarget())) continue;
                if ("leads".equals(action.getBind())) {
                    asksLeads = true;
                    // Leads ["name", "phone"] become "name, phone" in the formatted string; a
                    // second leads action adds the line again.
                    text.append(getString(R.string.vc_binding_leads, String.join(", ", actionBinding.getLeads()))).append('\n');
                } else if ("carrier".equals(action.getBind())) {
                    // Carriers arrive as one ';'-separated string: "A;B" is shown as "A, B".
                    text.append(getString(R.string.vc_binding_carrier, actionBinding.getCarrier().replace(";", ", "))).append('\n');
                }
            }
        }
        // trim() drops the newline after the last line, and leaves an empty text when no action
        // matched.
        actions.setText(text.toString().trim());
    }

    @Click
    void continueButtonClicked() {
        if (!asksLeads) {
            finishOk();
            return;
        }
        // Leads are remembered per user email, as AppService's permission check reads them.
        appUserService.loggedUser(new UnifiedDefaultCallback<User>() {
            @Override
            public void onResult(boolean success, User user, String error, int code) {
                // Runs whether or not the user lookup succeeded; with no user the email passed is
                // the empty string.
                appUserService.dontAskForLeads(user == null ? "" : user.getEmail(), new UnifiedDefaultCallback<Boolean>() {
                    @Override
                    public void onResult(boolean success, Boolean result, String error, int code) {
                        // The outcome is ignored: the screen finishes OK even if storing the
                        // choice failed.
                        finishOk();
                    }
                });
            }
        });
    }

    private void finishOk() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setAppUserService(AppUserService appUserService) {
        this.appUserService = appUserService;
    }
}
