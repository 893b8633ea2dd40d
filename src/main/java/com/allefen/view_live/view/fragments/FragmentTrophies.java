/*
 * Asks raceService for the trophies of the race and event held in GlobalVariables when the view is
 * built, and shows the answer as one flat list of text rows, each category name followed by its
 * indented podium.
 */
package com.allefen.view_live.view.fragments;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.TrophyResponse;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.util.TimeFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The trophies tab: the podium of each category of the current event.
 */
@EFragment(R.layout.vl_list)
public class FragmentTrophies extends Fragment {

    @Inject
    RaceService raceService;
    @ViewById(R.id.list)
    ListView list;

    @AfterViews
    void init() {
        // Injection must come first, because the request on the next line uses raceService and the
        // field stays null until the component sets it.
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        raceService.getTrophies(GlobalVariables.race, GlobalVariables.event, new EmptyDefaultCallback<TrophyResponse>() {
            @Override
            public void onSuccess(TrophyResponse response) {
                // The answer can arrive after the fragment has left its activity, so with no
                // activity, no response or no data the list is left as it was.
                if (getActivity() == null || response == null || response.getData() == null) {
                    return;
                }
                List<String> rows = new ArrayList<>();
                // Rows follow the map's entry order, a category row before its athletes; for
                // example, category position 1 gives a row of two spaces, "1. ", the name, two
                // spaces and the time formatted by TimeFormat.
                for (Map.Entry<String, ArrayList<Ranking>> category : response.getData().entrySet()) {
                    rows.add(category.getKey());
                    for (Ranking ranking : category.getValue()) {
                        rows.add("  " + ranking.getPosCat() + ". " + ranking.getName() + "  " + TimeFormat.format(ranking.getTime()));
                    }
                }
                list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.vl_item_text, rows));
            }
        });
    }
}
