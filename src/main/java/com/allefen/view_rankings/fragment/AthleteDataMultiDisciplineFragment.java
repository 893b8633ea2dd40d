package com.allefen.view_rankings.fragment;

import com.allefen.view_rankings.service.AnalyticsService;

import javax.inject.Inject;

/** The multi-discipline athlete data panel; a target of AppComponent that no screen opens. */
public class AthleteDataMultiDisciplineFragment extends AthleteDataBasicFragment {
    /**
     * Set by AthleteDataMultiDisciplineFragment_MembersInjector when AppComponent injects this
     * fragment.
     */
    @Inject
    protected AnalyticsService analyticsService;
}
