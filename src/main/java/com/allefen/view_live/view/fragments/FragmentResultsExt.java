/*
 * Requests page 1 of the rankings for the current race and event with the "all" filter and LIMIT
 * entries, then lists them as text rows. Tapping a row opens that athlete's detail. rankings keeps
 * the Ranking objects in the same order as the rows, so the click position maps back to an athlete
 * id.
 */
package com.allefen.view_live.view.fragments;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.RankingResponse;
import com.allefen.core_copernico.service.ranking.RankingService;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.util.TimeFormat;
import com.allefen.view_live.view.ActivityAthleteDetail_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The results tab: the current event's leaders, best first; a row opens the athlete.
 */
@EFragment(R.layout.vl_list)
public class FragmentResultsExt extends Fragment {

    /**
     * Page size of the single request. Only page 1 is asked for.
     */
    private static final int LIMIT = 100;

    @Inject
    RankingService rankingService;
    @ViewById(R.id.list)
    ListView list;
    private final List<Ranking> rankings = new ArrayList<>();

    @AfterViews
    void init() {
        // Injection has to precede the rankingService call below.
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        rankingService.getRankingAthletes(GlobalVariables.race, GlobalVariables.event, "all", 1, LIMIT, new EmptyDefaultCallback<RankingResponse>() {
            @Override
            public void onSuccess(RankingResponse response) {
                // A detached fragment, or a response without data, leaves the list without an
                // adapter.
                if (getActivity() == null || response == null || response.getData() == null) {
                    return;
                }
                List<String> rows = new ArrayList<>();
                for (Ranking ranking : response.getData()) {
                    rankings.add(ranking);
                    // A row is the position, a dot, the bib, the name, two spaces and the time
                    // from TimeFormat. For example, position 1 and bib 250 start as "1. 250 ".
                    rows.add(ranking.getPos() + ". " + ranking.getDorsal() + " " + ranking.getName() + "  " + TimeFormat.format(ranking.getTime()));
                }
                list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.vl_item_text, rows));
            }
        });
    }

    @ItemClick(R.id.list)
    void rankingClicked(int position) {
        // position indexes rankings because the rows were added in the same loop and order.
        ActivityAthleteDetail_.intent(this).userId(rankings.get(position).getId()).start();
    }
}
