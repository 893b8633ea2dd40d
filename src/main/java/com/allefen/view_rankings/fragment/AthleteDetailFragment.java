/*
 * Holds four service fields for Dagger to fill through AthleteDetailFragment_MembersInjector; they
 * stay null until that injection runs, and the class adds no behaviour of its own.
 */
package com.allefen.view_rankings.fragment;

import androidx.fragment.app.Fragment;

import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.view_rankings.service.AnalyticsService;

import javax.inject.Inject;

/** An athlete's detail panel; a target of AppComponent that no screen opens. */
public class AthleteDetailFragment extends Fragment {
    @Inject
    protected AthleteService athleteService;
    @Inject
    protected PhotoService photoService;
    @Inject
    protected AnalyticsService analyticsService;
    @Inject
    protected RaceService raceService;
}
