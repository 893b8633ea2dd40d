/*
 * Declares the Dagger component that fills the @Inject fields of the rankings screens, fragments
 * and SharedComponents from the bindings of ApiModule and ServiceModule. Each inject method takes
 * one concrete type, and Dagger injects only the fields of the declared parameter type, so every
 * class with @Inject fields needs its own method here. Callers such as RankingFragment call
 * inject(this) from inside the annotated class, so the overload for that class is picked even
 * though the running instance is a generated subclass.
 */
package com.allefen.view_rankings.ioc.components;

import com.allefen.view_rankings.fragment.AthleteDataBasicFragment;
import com.allefen.view_rankings.fragment.AthleteDataMultiDisciplineFragment;
import com.allefen.view_rankings.fragment.AthleteDataNonCompetitiveFragment;
import com.allefen.view_rankings.fragment.AthleteDetailFragment;
import com.allefen.view_rankings.fragment.ComparatorFragment;
import com.allefen.view_rankings.fragment.GalleryFragment;
import com.allefen.view_rankings.fragment.RankingFragment;
import com.allefen.view_rankings.fragment.StatisticsFragment;
import com.allefen.view_rankings.ioc.modules.ApiModule;
import com.allefen.view_rankings.ioc.modules.ServiceModule;
import com.allefen.view_rankings.view.ActivityStatsAverages;
import com.allefen.view_rankings.view.ActivityStatsIntervals;
import com.allefen.view_rankings.view.ActivityStatsParticipants;
import com.allefen.view_rankings.view.ActivitySwitchEvent;
import com.allefen.view_rankings.view.ClubsActivity;
import com.allefen.view_rankings.view.ImageViewerActivity;
import com.allefen.view_rankings.view.MainActivity;
import com.allefen.view_rankings.view.SearchAndFollowActivity;

import dagger.Component;

/**
 * The rankings module's injection targets; DaggerAppComponent fills them from ServiceModule.
 */
@Component(modules = {ApiModule.class, ServiceModule.class})
public interface AppComponent {
    void inject(MainActivity mainActivity);

    // Called from RankingFragment.init before its services are used.
    void inject(RankingFragment rankingFragment);

    void inject(SearchAndFollowActivity searchAndFollowActivity);

    void inject(AthleteDetailFragment athleteDetailFragment);

    void inject(ActivitySwitchEvent activitySwitchEvent);

    void inject(GalleryFragment galleryFragment);

    // SharedComponents is not a screen; injecting it hands code outside the screens a
    // NotificationService built by ServiceModule.
    void inject(SharedComponents sharedComponents);

    void inject(ActivityStatsParticipants activityStatsParticipants);

    void inject(ActivityStatsAverages activityStatsAverages);

    void inject(ActivityStatsIntervals activityStatsIntervals);

    void inject(StatisticsFragment statisticsFragment);

    void inject(ClubsActivity clubsActivity);

    void inject(ComparatorFragment comparatorFragment);

    void inject(AthleteDataBasicFragment athleteDataBasicFragment);

    void inject(AthleteDataMultiDisciplineFragment athleteDataMultiDisciplineFragment);

    void inject(AthleteDataNonCompetitiveFragment athleteDataNonCompetitiveFragment);

    void inject(ImageViewerActivity imageViewerActivity);
}
