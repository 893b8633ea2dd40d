/*
 * Adds nothing to FragmentActivity except the athlete, ranking and analytics services. They are
 * held as protected fields so that ClubsActivity_MembersInjector can write them from the same
 * package.
 */
package com.allefen.view_rankings.view;

import androidx.fragment.app.FragmentActivity;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

import javax.inject.Inject;

/** The clubs ranking; a target of AppComponent that no screen opens. */
public class ClubsActivity extends FragmentActivity {
    @Inject
    protected AthleteService athleteService;
    @Inject
    protected RankingService rankingService;
    @Inject
    protected AnalyticsService analyticsService;
}
