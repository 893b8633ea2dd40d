package com.allefen.view_selector.view;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.view_selector.R;
import com.allefen.view_selector.ViewSelectorApp;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The selector's settings: race group, endpoints (empty: the app's defaults) and the user the
 * modules sign in with (empty: none). Saving sends them to the app and closes with RESULT_OK.
 */
@EActivity(R.layout.vs_activity_settings)
public class ActivitySelectorSettings extends AppCompatActivity {

    @ViewById
    EditText vs_race_group, vs_copernico_api, vs_copernico_socket, vs_results_api, vs_privacy_url, vs_user, vs_password;

    /**
     * This order must match getSettings and applySettings: race group, the four endpoints, user,
     * password.
     */
    private EditText[] fields() {
        return new EditText[]{vs_race_group, vs_copernico_api, vs_copernico_socket, vs_results_api, vs_privacy_url, vs_user, vs_password};
    }

    @AfterViews
    void init() {
        String[] settings = ViewSelectorApp.getInstance().getSettings();
        EditText[] fields = fields();
        for (int i = 0; i < fields.length; i++) fields[i].setText(settings[i]);
    }

    @Click
    void vs_save() {
        // Its size must equal the number of fields.
        String[] v = new String[7];
        EditText[] fields = fields();
        // Trimmed, so a field holding only spaces counts as empty, which means the default
        // endpoint or no user.
        for (int i = 0; i < fields.length; i++) v[i] = fields[i].getText().toString().trim();
        ViewSelectorApp.getInstance().applySettings(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
        setResult(RESULT_OK);
        finish();
    }
}
