/*
 * Loads two lists for the race slug: the dorsals the user follows and the race's athletes. Each
 * change of the search text rebuilds a multiple-choice list of matching athletes and checks those
 * whose dorsal is in the followed set. A tap sends follow or unfollow to the athlete service and
 * updates that set at once, keyed by dorsal, so later searches keep the new checks.
 */
package com.allefen.view_rankings.view;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_sportmaniacs.model.athlete.Athlete;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowed;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowedResponse;
import com.allefen.core_sportmaniacs.model.athlete.AthleteShortResponse;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.util.AthleteFormat;
import com.allefen.view_rankings.util.ShownCallback;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

/**
 * The race's athletes, searched by name or dorsal; the checked ones are followed, and a tap
 * follows or unfollows.
 */
@EActivity(R.layout.vr_activity_search_and_follow)
public class SearchAndFollowActivity extends FragmentActivity {

    @Extra
    protected String raceSlug;

    @Inject
    protected RankingService rankingService;
    @Inject
    protected RaceService raceService;
    @Inject
    protected AthleteService athleteService;
    @Inject
    protected AnalyticsService analyticsService;

    @ViewById
    protected EditText search;
    @ViewById
    protected ListView list;

    /**
     * Replaced whole when the athletes arrive. It is empty until then, so an early search lists
     * nothing.
     */
    private List<Athlete> athletes = new ArrayList<>();
    /**
     * The athletes currently listed, in row order, so a list position indexes straight into it.
     */
    private final List<Athlete> shown = new ArrayList<>();
    /**
     * Dorsals of the followed athletes. It is filled by the followed request and edited by taps.
     */
    private final Set<String> followed = new HashSet<>();

    @AfterViews
    protected void init() {
        ViewRankingsApp.getInstance().getAppComponent().inject(this);
        // The two requests run independently. Followed dorsals only reach the checks when
        // searchChanged next rebuilds the rows.
        athleteService.getAthletesFollowed(raceSlug, new EmptyDefaultCallback<AthleteFollowedResponse>() {
            @Override
            public void onSuccess(AthleteFollowedResponse response) {
                for (AthleteFollowed athlete : response.getData()) followed.add(athlete.getDorsal());
            }
        });
        athleteService.getAthletes(raceSlug, new ShownCallback<AthleteShortResponse>(this) {
            @Override
            public void onData(AthleteShortResponse response) {
                athletes = response.getData();
                // Rebuilds the rows using whatever query is already typed.
                searchChanged();
            }
        });
    }

    @AfterTextChange(R.id.search)
    protected void searchChanged() {
        // An empty query matches every row, since any string contains the empty string.
        String query = search.getText().toString().trim().toLowerCase(Locale.ROOT);
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (Athlete athlete : athletes) {
            // Matching runs on "dorsal name", so one query covers both, case ignored. For example,
            // "12" matches dorsals 120 and 312.
            String row = athlete.getDorsal() + " " + AthleteFormat.name(athlete);
            if (row.toLowerCase(Locale.ROOT).contains(query)) {
                shown.add(athlete);
                rows.add(row);
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        // Row i is shown.get(i), so each check comes from that athlete's dorsal.
        for (int i = 0; i < shown.size(); i++) list.setItemChecked(i, followed.contains(shown.get(i).getDorsal()));
    }

    @ItemClick(R.id.list)
    protected void athleteClicked(int position) {
        AthleteFollowed athlete = new AthleteFollowed(shown.get(position).getDorsal());
        // In multiple-choice mode the list toggles the row before this callback runs, so this
        // reads the new state: checked means follow.
        if (list.isItemChecked(position)) {
            // The reply is ignored. The followed set changes locally whether or not the call
            // succeeds.
            athleteService.setAthleteFollowed(raceSlug, athlete, new EmptyDefaultCallback<>());
            followed.add(athlete.getDorsal());
        } else {
            athleteService.setAthleteUnfollowed(raceSlug, athlete, new EmptyDefaultCallback<>());
            followed.remove(athlete.getDorsal());
        }
    }
}
