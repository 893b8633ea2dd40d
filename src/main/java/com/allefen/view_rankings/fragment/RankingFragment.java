/*
 * Loads a race, then the full ranking of the event at eventPos in that race, and lists the
 * athletes of the category at categoryPos as numbered rows. init chains the two requests because
 * the ranking request needs the event id read from the loaded race, so race is set before ranking.
 * The list rows and the athletes field come from the same category list in the same order, so a
 * tapped row's position indexes straight into athletes. The three buttons hand navigation to the
 * host MainActivity.
 */
package com.allefen.view_rankings.fragment;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allefen.core_sportmaniacs.model.athlete.Athlete;
import com.allefen.core_sportmaniacs.model.race.Race;
import com.allefen.core_sportmaniacs.model.race.RaceResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingData;
import com.allefen.core_sportmaniacs.model.ranking.RankingResponse;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.util.AthleteFormat;
import com.allefen.view_rankings.util.ShownCallback;
import com.allefen.view_rankings.view.AthleteDetailActivity_;
import com.allefen.view_rankings.view.MainActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The full ranking of one event of the race, for the category chosen on the race screen. Tapping
 * an athlete opens their times.
 */
@EFragment(R.layout.vr_fragment_ranking)
public class RankingFragment extends Fragment {

    /**
     * Filled from the fragment arguments by the subclass AndroidAnnotations generates; id_race
     * picks the race to load and eventPos indexes that race's event list.
     */
    @FragmentArg
    protected String id_race;
    @FragmentArg
    protected int eventPos;
    /**
     * Rewritten by updateCategoryPos; a value at or past the number of categories shows an empty
     * list.
     */
    @FragmentArg
    protected int categoryPos;
    @FragmentArg
    protected boolean firstAnimation;

    @Inject
    protected RankingService rankingService;
    @Inject
    protected RaceService raceService;
    @Inject
    protected AnalyticsService analyticsService;

    @ViewById
    protected ListView list;

    private Race race;
    private RankingData ranking;
    private List<Athlete> athletes = Collections.emptyList();

    @AfterViews
    protected void init() {
        // Must run before any service is used, because the @Inject fields stay null until the
        // component fills them.
        ViewRankingsApp.getInstance().getAppComponent().inject(this);
        if (firstAnimation) {
            list.setAlpha(0f);
            list.animate().alpha(1f).setDuration(400);
        }
        String lang = getString(R.string.vr_lang);
        raceService.getRace(id_race, lang, new ShownCallback<RaceResponse>(this) {
            @Override
            public void onData(RaceResponse response) {
                race = response.getData();
                // Nested inside the race callback because eventId() reads race.getEvents(), which
                // is only set once the first response has arrived.
                rankingService.getFull(eventId(), lang, new ShownCallback<RankingResponse>(RankingFragment.this) {
                    @Override
                    public void onData(RankingResponse response) {
                        ranking = response.getData();
                        showCategory();
                    }
                });
            }
        });
    }

    /** Shows another category of the loaded ranking (or of the ranking when it arrives). */
    public void updateCategoryPos(int pos) {
        categoryPos = pos;
        showCategory();
    }

    /**
     * Returns until the ranking arrives, so a category picked early is only stored; the ranking
     * callback calls this again and then uses the stored categoryPos.
     */
    private void showCategory() {
        if (ranking == null || ranking.getCategories() == null) return;
        athletes = categoryPos < ranking.getCategories().size()
                ? ranking.getCategories().get(categoryPos).getAthletes() : Collections.emptyList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < athletes.size(); i++) {
            Athlete athlete = athletes.get(i);
            // Rank is the index plus one, e.g. the third athlete in the category list is shown as
            // 3.
            rows.add(getString(R.string.vr_ranking_row, i + 1, AthleteFormat.name(athlete),
                    AthleteFormat.time(athlete.getTime())));
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }

    private String eventId() {
        return race.getEvents().get(eventPos).getId();
    }

    @ItemClick(R.id.list)
    protected void athleteClicked(int position) {
        AthleteDetailActivity_.intent(this).dorsal(athletes.get(position).getDorsal()).event(eventId())
                .race(race.getSlug()).start();
    }

    /**
     * Assumes the host activity is MainActivity; under any other host the cast throws
     * ClassCastException.
     */
    @Click
    protected void categoryButtonClicked() {
        ((MainActivity) requireActivity()).showCategorySelector();
    }

    @Click
    protected void eventButtonClicked() {
        ((MainActivity) requireActivity()).showEventListSelector();
    }

    @Click
    protected void searchButtonClicked() {
        ((MainActivity) requireActivity()).showSearchAndFollow();
    }
}
