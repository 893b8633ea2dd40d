/*
 * Takes race, event and split id from the launching intent, shows the split id as the title and
 * asks the race service for that split's times. Each returned ranking becomes one text row; a null
 * response or missing data gives an empty list.
 */
package com.allefen.view_live.view;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.datastore.dao.api.model.RankingResponse;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.TimeFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * A split of the map: the athletes who passed it, in order, with their times.
 */
@EActivity(R.layout.vl_list)
public class ActivitySplitDetail extends AppCompatActivity {

    /**
     * Race and event come from extras, not from GlobalVariables, so the caller chooses which race
     * and event to show.
     */
    @Extra
    protected String race;
    @Extra
    protected String event;
    @Extra
    protected String splitId;
    @Inject
    RaceService raceService;
    @ViewById(R.id.list_title)
    TextView title;
    @ViewById(R.id.list)
    ListView list;

    @AfterViews
    void init() {
        // Injection comes first because getSplitTimes on raceService follows.
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        title.setText(splitId);
        raceService.getSplitTimes(race, event, splitId, new EmptyDefaultCallback<RankingResponse>() {
            @Override
            public void onSuccess(RankingResponse response) {
                ArrayList<String> rows = new ArrayList<>();
                if (response != null && response.getData() != null) {
                    for (Ranking ranking : response.getData()) {
                        // Row format is "pos. name  time". A ranking with pos 3 and time 3723000
                        // ms gives "3. name  1:02:03", since 3723 s is 1 h, 2 min and 3 s; a null
                        // time gives "--".
                        rows.add(ranking.getPos() + ". " + ranking.getName() + "  " + TimeFormat.format(ranking.getTime()));
                    }
                }
                list.setAdapter(new ArrayAdapter<>(ActivitySplitDetail.this, R.layout.vl_item_text, rows));
            }
        });
    }
}
