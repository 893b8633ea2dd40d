/*
 * Dagger component for the live module: the four listed modules supply the bindings, and each
 * inject method fills the @Inject members of its parameter type and that type's superclasses.
 * Overloads are chosen by the caller's static type, so a subclass or an unlisted screen needs its
 * own method to be filled.
 */
package com.allefen.view_live.ioc.components;

import com.allefen.view_live.view.ActivityMap;
import com.allefen.view_live.view.ActivitySplitDetail;
import com.allefen.view_live.view.ActivitySwitchEvent;
import com.allefen.view_live.view.ActivityInfoRace;
import com.allefen.view_live.view.ActivitySearchAndFollowAthletes;
import com.allefen.view_live.view.FragmentSmallLivePlayer;
import com.allefen.view_live.view.FragmentGraphElevation;
import com.allefen.view_live.view.fragments.FragmentClassificationAthlete;
import com.allefen.view_live.view.fragments.FragmentClassificationAthleteExtended;
import com.allefen.view_live.view.fragments.FragmentResultsExt;
import com.allefen.view_live.view.fragments.FragmentTrophies;
import com.allefen.view_live.ioc.modules.ApiModule;
import com.allefen.view_live.ioc.modules.RepositoryModule;
import com.allefen.view_live.ioc.modules.ServiceModule;
import com.allefen.view_live.ioc.modules.UserModule;

import dagger.Component;

/**
 * The live module's graph: each inject fills the target's @Inject fields.
 */
@Component(modules = {ApiModule.class, ServiceModule.class, RepositoryModule.class, UserModule.class})
public interface AppComponent {

    // SharedComponents is resolved from this same package, since no import names it.
    void inject(SharedComponents sharedComponents);

    void inject(ActivityMap activityMap);

    void inject(ActivitySplitDetail activitySplitDetail);

    void inject(ActivitySwitchEvent activitySwitchEvent);

    void inject(ActivityInfoRace activityInfoRace);

    void inject(ActivitySearchAndFollowAthletes activitySearchAndFollowAthletes);

    // The live module's own FragmentSmallLivePlayer, imported from view_live, not the view_commons
    // fragment of the same name.
    void inject(FragmentSmallLivePlayer fragmentSmallLivePlayer);

    void inject(FragmentGraphElevation fragmentGraphElevation);

    void inject(FragmentResultsExt fragmentResultsExt);

    void inject(FragmentTrophies fragmentTrophies);

    void inject(FragmentClassificationAthlete fragment);

    void inject(FragmentClassificationAthleteExtended fragment);
}
