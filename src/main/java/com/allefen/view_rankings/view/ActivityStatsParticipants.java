package com.allefen.view_rankings.view;

import androidx.fragment.app.FragmentActivity;

import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

import javax.inject.Inject;

/** Statistics of the participants; a target of AppComponent that no screen opens. */
public class ActivityStatsParticipants extends FragmentActivity {
    /**
     * Filled only by ActivityStatsParticipants_MembersInjector; nothing in this class calls
     * inject.
     */
    @Inject
    protected RankingService rankingService;
    @Inject
    protected AnalyticsService analyticsService;
}
