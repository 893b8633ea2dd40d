/*
 * Loads the full ranking of one event and lists one row per category, showing its value and how
 * many athletes it holds. The count is the size of the category's athlete list, so an athlete
 * listed in two categories counts in both rows. When the response has no category list the list
 * view gets an empty adapter.
 */
package com.allefen.view_rankings.fragment;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allefen.core_sportmaniacs.model.Category;
import com.allefen.core_sportmaniacs.model.ranking.RankingResponse;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.util.ShownCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * How many finished the event, overall, by gender and by category, counted from its ranking.
 */
@EFragment(R.layout.vr_fragment_statistics)
public class StatisticsFragment extends Fragment {

    @FragmentArg
    protected String event, raceSlug;

    @Inject
    protected RankingService rankingService;
    @Inject
    protected AnalyticsService analyticsService;

    @ViewById
    protected ListView list;

    @AfterViews
    protected void init() {
        // Done first so that rankingService is set before getFull is called.
        ViewRankingsApp.getInstance().getAppComponent().inject(this);
        rankingService.getFull(event, getString(R.string.vr_lang), new ShownCallback<RankingResponse>(this) {
            @Override
            public void onData(RankingResponse response) {
                List<String> rows = new ArrayList<>();
                if (response.getData().getCategories() != null) {
                    for (Category category : response.getData().getCategories()) {
                        // A category with a null athlete list counts as 0; one listing 12 athletes
                        // yields a row with its value and 12.
                        int finishers = category.getAthletes() == null ? 0 : category.getAthletes().size();
                        rows.add(getString(R.string.vr_finishers, category.getValue(), finishers));
                    }
                }
                list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
