package com.allefen.view_rankings.fragment;

import com.allefen.view_rankings.service.AnalyticsService;

import javax.inject.Inject;

/** The non-competitive athlete data panel; a target of AppComponent that no screen opens. */
public class AthleteDataNonCompetitiveFragment extends AthleteDataBasicFragment {
    /**
     * Set by AthleteDataNonCompetitiveFragment_MembersInjector when AppComponent injects this
     * fragment.
     */
    @Inject
    protected AnalyticsService analyticsService;
}
