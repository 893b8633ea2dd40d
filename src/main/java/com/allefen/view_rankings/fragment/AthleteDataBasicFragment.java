package com.allefen.view_rankings.fragment;

import androidx.fragment.app.Fragment;

import com.allefen.view_rankings.service.AnalyticsService;

import javax.inject.Inject;

/** An athlete's data panel; a target of AppComponent that no screen opens. */
public class AthleteDataBasicFragment extends Fragment {
    /**
     * Set by AthleteDataBasicFragment_MembersInjector when AppComponent injects this fragment.
     */
    @Inject
    protected AnalyticsService analyticsService;
}
