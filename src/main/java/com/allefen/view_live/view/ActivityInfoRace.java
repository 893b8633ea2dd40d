/*
 * Injects the race service, fetches the information of GlobalVariables.race and, for each returned
 * item in order, appends one widget to the sections layout, chosen by the item's name. The
 * text-style widgets share one expand listener that opens a dialog; the gallery and the map get
 * their own. A result that arrives while the activity is finishing adds nothing.
 */
package com.allefen.view_live.view;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.model.RaceInfo;
import com.allefen.core_commons.base.model.RaceInfoItem;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.view_commons.view.widget.raceinformation.RaceInfoDorsals;
import com.allefen.view_commons.view.widget.raceinformation.RaceInfoExpandable;
import com.allefen.view_commons.view.widget.raceinformation.RaceInfoGallery;
import com.allefen.view_commons.view.widget.raceinformation.RaceInfoMap;
import com.allefen.view_commons.view.widget.raceinformation.RaceInfoSection;
import com.allefen.view_commons.view.widget.raceinformation.RaceInfoWaves;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.GlobalVariables;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import javax.inject.Inject;

/**
 * The race's information sections, each in the widget of its kind. "More" shows a text in a
 * dialog, opens a photo for viewing and gives the map the whole screen.
 */
@EActivity(R.layout.vl_activity_info_race)
public class ActivityInfoRace extends AppCompatActivity {

    /**
     * Set by the injection call in init, so it is null until init runs.
     */
    @Inject
    RaceService raceService;
    @ViewById(R.id.info_sections)
    LinearLayout sections;
    /**
     * One listener shared by the dorsals, waves, location and default sections. The text is parsed
     * as HTML, so its tags are rendered in the dialog, not shown literally; the dialog's context
     * is this activity.
     */
    private final RaceInfoExpandable.OnExpandListener<String> showText = (source, title, text) ->
            new AlertDialog.Builder(this).setTitle(title).setMessage(Html.fromHtml(text)).show();

    @AfterViews
    void init() {
        // Injection must come before the fetch on the next line, which reads raceService.
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        raceService.getRaceInfo(GlobalVariables.race, new EmptyDefaultCallback<RaceInfo>() {
            @Override
            public void onSuccess(RaceInfo info) {
                // The isFinishing check stops views from being added to an activity that is
                // closing.
                if (info == null || info.getData() == null || isFinishing()) {
                    return;
                }
                for (RaceInfoItem item : info.getData()) {
                    // String.valueOf turns a null name into the text "null", which matches no case
                    // and falls to default, so a missing name never makes the switch throw.
                    switch (String.valueOf(item.getName())) {
                        case "dorsals":
                            RaceInfoDorsals dorsals = new RaceInfoDorsals(ActivityInfoRace.this);
                            dorsals.setData(item);
                            dorsals.setOnExpandListener(showText);
                            sections.addView(dorsals);
                            break;
                        case "gallery":
                            RaceInfoGallery gallery = new RaceInfoGallery(ActivityInfoRace.this);
                            gallery.setData(item);
                            // The photo string is parsed as a URI and opened with ACTION_VIEW, so
                            // the system picks the app that shows it.
                            gallery.setOnExpandListener((source, title, photo) ->
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(photo))));
                            sections.addView(gallery);
                            break;
                        case "map":
                            RaceInfoMap map = new RaceInfoMap(ActivityInfoRace.this);
                            map.setFragmentManager(getSupportFragmentManager());
                            map.setData(item);
                            map.setOnExpandListener((source, title, points) -> {
                                // Expanding sets the map view's height to the height of the view
                                // that contains sections, so the map fills that area; the points
                                // argument is not used.
                                map.getMapView().getLayoutParams().height = ((View) sections.getParent()).getHeight();
                                map.getMapView().requestLayout();
                            });
                            sections.addView(map);
                            break;
                        case "waves":
                        // "waves" and "location" fall through to the same widget.
                        case "location":
                            RaceInfoWaves waves = new RaceInfoWaves(ActivityInfoRace.this);
                            waves.setData(item);
                            waves.setOnExpandListener(showText);
                            sections.addView(waves);
                            break;
                        // Any other name, including "null" for a missing one, gets the generic
                        // section with the text dialog.
                        default:
                            RaceInfoSection section = new RaceInfoSection(ActivityInfoRace.this);
                            section.setData(item);
                            section.setOnExpandListener(showText);
                            sections.addView(section);
                    }
                }
            }
        });
    }
}
