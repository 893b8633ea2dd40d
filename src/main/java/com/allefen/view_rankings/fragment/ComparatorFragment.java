/*
 * After the views bind, init injects the services and asks rankingService for the full ranking of
 * the event in the vr_lang language, filling the category spinner. Choosing a category refills
 * both athlete spinners from that category's athletes and loads two of them at once; choosing an
 * athlete loads that athlete's details into its column through athleteService. The host activity
 * must implement OnComparatorFragmentEventListener, since listener casts requireActivity to it.
 */
package com.allefen.view_rankings.fragment;

import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allefen.core_sportmaniacs.model.Category;
import com.allefen.core_sportmaniacs.model.athlete.Athlete;
import com.allefen.core_sportmaniacs.model.athlete.AthleteResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingResponse;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.util.AthleteFormat;
import com.allefen.view_rankings.util.ShownCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Two athletes of one category of the event side by side, with their positions and split times.
 * A category picked here, or the wish to change event, goes to the host screen.
 */
@EFragment(R.layout.vr_fragment_comparator)
public class ComparatorFragment extends Fragment {

    public interface OnComparatorFragmentEventListener {
        void onChangeCategoryPos(int pos);

        void onChangeEventClicked();
    }

    /**
     * event is sent to both services as the event id; categoryPos is the category to preselect and
     * is kept up to date as the user picks another.
     */
    @FragmentArg
    protected String event, raceSlug;
    @FragmentArg
    protected int categoryPos;

    @Inject
    protected RankingService rankingService;
    @Inject
    protected AthleteService athleteService;
    @Inject
    protected AnalyticsService analyticsService;

    @ViewById
    protected Spinner category, athleteA, athleteB;
    @ViewById
    protected TextView athleteAText, athleteBText;

    /**
     * Both start empty; categories changes only when a response carries a category list.
     */
    private List<Category> categories = Collections.emptyList();
    private List<Athlete> athletes = Collections.emptyList();

    @AfterViews
    protected void init() {
        ViewRankingsApp.getInstance().getAppComponent().inject(this);
        rankingService.getFull(event, getString(R.string.vr_lang), new ShownCallback<RankingResponse>(this) {
            @Override
            public void onData(RankingResponse response) {
                // A response without a category list leaves the spinner without an adapter, so no
                // category is ever selected.
                if (response.getData().getCategories() == null) return;
                categories = response.getData().getCategories();
                List<String> names = new ArrayList<>();
                for (Category c : categories) names.add(c.getValue());
                category.setAdapter(adapter(names));
                // Clamps the saved position to the last category; for example, categoryPos 5 with
                // 3 categories selects position 2.
                category.setSelection(Math.min(categoryPos, names.size() - 1));
            }
        });
    }

    @ItemSelect
    protected void category(boolean selected, int position) {
        // @ItemSelect also reports deselection, which is ignored.
        if (!selected) return;
        // The host hears only of a change, so the first selection made by init, which equals
        // categoryPos, sends no onChangeCategoryPos.
        if (position != categoryPos) {
            categoryPos = position;
            listener().onChangeCategoryPos(position);
        }
        // The athlete spinners index into this list, and showAthlete reads it by spinner position.
        athletes = categories.get(position).getAthletes();
        List<String> names = new ArrayList<>();
        for (Athlete athlete : athletes) names.add(athlete.getDorsal() + " " + AthleteFormat.name(athlete));
        athleteA.setAdapter(adapter(names));
        athleteB.setAdapter(adapter(names));
        // Columns are cleared so the previous category's details do not linger while the new ones
        // load.
        athleteAText.setText("");
        athleteBText.setText("");
        if (athletes.isEmpty()) return;
        // the second athlete starts on the runner-up; an adapter swap may not report a selection
        int second = Math.min(1, athletes.size() - 1);
        // Example: with one athlete, second is min(1, 0) = 0, so both columns show that athlete.
        athleteB.setSelection(second);
        showAthlete(0, athleteAText);
        showAthlete(second, athleteBText);
    }

    @ItemSelect
    protected void athleteA(boolean selected, int position) {
        // Spinner positions match indexes of athletes because both spinners are built from names
        // in that order.
        if (selected) showAthlete(position, athleteAText);
    }

    @ItemSelect
    protected void athleteB(boolean selected, int position) {
        if (selected) showAthlete(position, athleteBText);
    }

    @Click
    protected void eventButtonClicked() {
        listener().onChangeEventClicked();
    }

    private void showAthlete(int position, TextView column) {
        // The athlete is looked up by dorsal within the event, and the answer fills the column
        // passed in, formatted by AthleteFormat.details.
        athleteService.getAthlete(athletes.get(position).getDorsal(), event, getString(R.string.vr_lang),
                new ShownCallback<AthleteResponse>(this) {
                    @Override
                    public void onData(AthleteResponse response) {
                        column.setText(AthleteFormat.details(requireContext(), response.getData()));
                    }
                });
    }

    private ArrayAdapter<String> adapter(List<String> items) {
        // With no separate dropdown layout set, the ArrayAdapter uses this dropdown item layout
        // for both the closed and the open spinner.
        return new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, items);
    }

    private OnComparatorFragmentEventListener listener() {
        // Throws ClassCastException when the host does not implement the interface, and
        // IllegalStateException when the fragment has no activity.
        return (OnComparatorFragmentEventListener) requireActivity();
    }
}
