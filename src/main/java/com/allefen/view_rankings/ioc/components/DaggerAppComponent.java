/*
 * Supplies app services to the activities, fragments and other objects that ask for them, and
 * serves as the implementation of AppComponent. A caller first builds it through Builder and
 * supplies a ServiceModule. The constructor then wraps each of the module's service factories in a
 * DoubleCheck provider. As a result, each service is created on its first request, and the same
 * object is handed out afterwards for as long as this component lives. Each public inject overload
 * forwards to a private helper, which pulls the needed services from those shared providers and
 * pushes them into the target through that target's MembersInjector.
 */
package com.allefen.view_rankings.ioc.components;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.core_sportmaniacs.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.fragment.AthleteDataBasicFragment;
import com.allefen.view_rankings.fragment.AthleteDataBasicFragment_MembersInjector;
import com.allefen.view_rankings.fragment.AthleteDataMultiDisciplineFragment;
import com.allefen.view_rankings.fragment.AthleteDataMultiDisciplineFragment_MembersInjector;
import com.allefen.view_rankings.fragment.AthleteDataNonCompetitiveFragment;
import com.allefen.view_rankings.fragment.AthleteDataNonCompetitiveFragment_MembersInjector;
import com.allefen.view_rankings.fragment.AthleteDetailFragment;
import com.allefen.view_rankings.fragment.AthleteDetailFragment_MembersInjector;
import com.allefen.view_rankings.fragment.ComparatorFragment;
import com.allefen.view_rankings.fragment.ComparatorFragment_MembersInjector;
import com.allefen.view_rankings.fragment.GalleryFragment;
import com.allefen.view_rankings.fragment.GalleryFragment_MembersInjector;
import com.allefen.view_rankings.fragment.RankingFragment;
import com.allefen.view_rankings.fragment.RankingFragment_MembersInjector;
import com.allefen.view_rankings.fragment.StatisticsFragment;
import com.allefen.view_rankings.fragment.StatisticsFragment_MembersInjector;
import com.allefen.view_rankings.ioc.modules.ApiModule;
import com.allefen.view_rankings.ioc.modules.ServiceModule;
import com.allefen.view_rankings.ioc.modules.ServiceModule_ProvideCopernicoPrefsFactory;
import com.allefen.view_rankings.ioc.modules.ServiceModule_ProvidesAnalyticsServiceFactory;
import com.allefen.view_rankings.ioc.modules.ServiceModule_ProvidesAthleteServiceFactory;
import com.allefen.view_rankings.ioc.modules.ServiceModule_ProvidesNotificationServiceFactory;
import com.allefen.view_rankings.ioc.modules.ServiceModule_ProvidesPhotoServiceFactory;
import com.allefen.view_rankings.ioc.modules.ServiceModule_ProvidesRaceServiceFactory;
import com.allefen.view_rankings.ioc.modules.ServiceModule_ProvidesRankingServiceFactory;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.service.NotificationService;
import com.allefen.view_rankings.view.ActivityStatsAverages;
import com.allefen.view_rankings.view.ActivityStatsAverages_MembersInjector;
import com.allefen.view_rankings.view.ActivityStatsIntervals;
import com.allefen.view_rankings.view.ActivityStatsIntervals_MembersInjector;
import com.allefen.view_rankings.view.ActivityStatsParticipants;
import com.allefen.view_rankings.view.ActivityStatsParticipants_MembersInjector;
import com.allefen.view_rankings.view.ActivitySwitchEvent;
import com.allefen.view_rankings.view.ActivitySwitchEvent_MembersInjector;
import com.allefen.view_rankings.view.ClubsActivity;
import com.allefen.view_rankings.view.ClubsActivity_MembersInjector;
import com.allefen.view_rankings.view.ImageViewerActivity;
import com.allefen.view_rankings.view.ImageViewerActivity_MembersInjector;
import com.allefen.view_rankings.view.MainActivity;
import com.allefen.view_rankings.view.MainActivity_MembersInjector;
import com.allefen.view_rankings.view.SearchAndFollowActivity;
import com.allefen.view_rankings.view.SearchAndFollowActivity_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds one memoizing provider per service. Two targets injected from the same component receive
 * the same service object, while a second component built from a new Builder creates its own set.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Assigned once in initialize and never reassigned; every provider field is null until the
   * constructor finishes.
   */
  private Provider<RankingService> providesRankingServiceProvider;

  private Provider<RaceService> providesRaceServiceProvider;

  private Provider<AnalyticsService> providesAnalyticsServiceProvider;

  private Provider<AthleteService> providesAthleteServiceProvider;

  private Provider<PhotoService> providesPhotoServiceProvider;

  private Provider<CopernicoPrefs_> provideCopernicoPrefsProvider;

  private Provider<NotificationService> providesNotificationServiceProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that the module
   * is non-null before it reaches initialize.
   */
  private DaggerAppComponent(ServiceModule serviceModuleParam) {
    initialize(serviceModuleParam);
  }

  /**
   * Each call returns a fresh Builder with no module set; build fails unless serviceModule was
   * called on that builder.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * DoubleCheck.provider calls the wrapped factory at most once, on the first get, and locks so
   * that concurrent first calls still yield a single instance; without the wrapper, every get
   * would ask the module for a new service. DoubleCheck does not call the factory here, so no
   * service is built until the first injection asks for it.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ServiceModule serviceModuleParam) {

    // The ranking service is shared by more targets than any service except analytics, so every
    // one of them sees the same object.
    this.providesRankingServiceProvider =
        DoubleCheck.provider(ServiceModule_ProvidesRankingServiceFactory.create(serviceModuleParam));

    this.providesRaceServiceProvider =
        DoubleCheck.provider(ServiceModule_ProvidesRaceServiceFactory.create(serviceModuleParam));

    this.providesAnalyticsServiceProvider =
        DoubleCheck.provider(ServiceModule_ProvidesAnalyticsServiceFactory.create(serviceModuleParam));

    this.providesAthleteServiceProvider =
        DoubleCheck.provider(ServiceModule_ProvidesAthleteServiceFactory.create(serviceModuleParam));

    this.providesPhotoServiceProvider =
        DoubleCheck.provider(ServiceModule_ProvidesPhotoServiceFactory.create(serviceModuleParam));

    // The preferences object is handed only to GalleryFragment, so it stays unbuilt until a
    // gallery is injected.
    this.provideCopernicoPrefsProvider =
        DoubleCheck.provider(ServiceModule_ProvideCopernicoPrefsFactory.create(serviceModuleParam));

    // Only SharedComponents receives this service, so it is built the first time a
    // SharedComponents object is injected.
    this.providesNotificationServiceProvider =
    		DoubleCheck.provider(ServiceModule_ProvidesNotificationServiceFactory.create(serviceModuleParam));
  }

  /**
   * Each public overload only delegates to the private helper with the matching name. The helpers
   * return the instance, but the overloads discard it because injection changes the target in
   * place.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(RankingFragment rankingFragment) {
    injectRankingFragment(rankingFragment);
  }

  @Override
  public void inject(SearchAndFollowActivity searchAndFollowActivity) {
    injectSearchAndFollowActivity(searchAndFollowActivity);
  }

  @Override
  public void inject(AthleteDetailFragment athleteDetailFragment) {
    injectAthleteDetailFragment(athleteDetailFragment);
  }

  @Override
  public void inject(ActivitySwitchEvent activitySwitchEvent) {
    injectActivitySwitchEvent(activitySwitchEvent);
  }

  @Override
  public void inject(GalleryFragment galleryFragment) {
    injectGalleryFragment(galleryFragment);
  }

  @Override
  public void inject(SharedComponents sharedComponents) {
    injectSharedComponents(sharedComponents);
  }

  @Override
  public void inject(ActivityStatsParticipants activityStatsParticipants) {
    injectActivityStatsParticipants(activityStatsParticipants);
  }

  @Override
  public void inject(ActivityStatsAverages activityStatsAverages) {
    injectActivityStatsAverages(activityStatsAverages);
  }

  @Override
  public void inject(ActivityStatsIntervals activityStatsIntervals) {
    injectActivityStatsIntervals(activityStatsIntervals);
  }

  @Override
  public void inject(StatisticsFragment statisticsFragment) {
    injectStatisticsFragment(statisticsFragment);
  }

  @Override
  public void inject(ClubsActivity clubsActivity) {
    injectClubsActivity(clubsActivity);
  }

  @Override
  public void inject(ComparatorFragment comparatorFragment) {
    injectComparatorFragment(comparatorFragment);
  }

  @Override
  public void inject(AthleteDataBasicFragment athleteDataBasicFragment) {
    injectAthleteDataBasicFragment(athleteDataBasicFragment);
  }

  @Override
  public void inject(
      AthleteDataMultiDisciplineFragment athleteDataMultiDisciplineFragment) {
    injectAthleteDataMultiDisciplineFragment(athleteDataMultiDisciplineFragment);
  }

  @Override
  public void inject(
      AthleteDataNonCompetitiveFragment athleteDataNonCompetitiveFragment) {
    injectAthleteDataNonCompetitiveFragment(athleteDataNonCompetitiveFragment);
  }

  @Override
  public void inject(ImageViewerActivity imageViewerActivity) {
    injectImageViewerActivity(imageViewerActivity);
  }

  /**
   * The first target that calls get on a provider triggers that service's construction. For
   * example, if MainActivity is injected first, the ranking, race and analytics services are built
   * here, and a later RankingFragment injection reuses all three objects.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
    MainActivity_MembersInjector.injectRaceService(instance, providesRaceServiceProvider.get());
    MainActivity_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  private RankingFragment injectRankingFragment(RankingFragment instance) {
	// Receives the same three services as MainActivity, so both screens work against identical
	// service objects.
	RankingFragment_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
    RankingFragment_MembersInjector.injectRaceService(instance, providesRaceServiceProvider.get());
    RankingFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * Adds the athlete service to the three that MainActivity gets; each injector call sets one
   * member independently of the others.
   */
  private SearchAndFollowActivity injectSearchAndFollowActivity(SearchAndFollowActivity instance) {
	SearchAndFollowActivity_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
	SearchAndFollowActivity_MembersInjector.injectRaceService(instance, providesRaceServiceProvider.get());
	SearchAndFollowActivity_MembersInjector.injectAthleteService(instance, providesAthleteServiceProvider.get());
	SearchAndFollowActivity_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * Receives the same photo service object that GalleryFragment later gets, so both work against
   * one PhotoService.
   */
  private AthleteDetailFragment injectAthleteDetailFragment(
      AthleteDetailFragment instance) {
    AthleteDetailFragment_MembersInjector.injectAthleteService(instance, providesAthleteServiceProvider.get());
    AthleteDetailFragment_MembersInjector.injectPhotoService(instance, providesPhotoServiceProvider.get());
    AthleteDetailFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    AthleteDetailFragment_MembersInjector.injectRaceService(instance, providesRaceServiceProvider.get());
    return instance;
  }

  /**
   * Gets only the race and analytics services.
   */
  private ActivitySwitchEvent injectActivitySwitchEvent(ActivitySwitchEvent instance) {
	ActivitySwitchEvent_MembersInjector.injectRaceService(instance, providesRaceServiceProvider.get());
	ActivitySwitchEvent_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * The only target that receives the preferences provider; it uses the same photo and race
   * objects as AthleteDetailFragment.
   */
  private GalleryFragment injectGalleryFragment(GalleryFragment instance) {
	GalleryFragment_MembersInjector.injectPhotoService(instance, providesPhotoServiceProvider.get());
	GalleryFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
	GalleryFragment_MembersInjector.injectRaceService(instance, providesRaceServiceProvider.get());
	GalleryFragment_MembersInjector.injectMyPrefs(instance, provideCopernicoPrefsProvider.get());
    return instance;
  }

  /**
   * Receives nothing but the notification service.
   */
  private SharedComponents injectSharedComponents(SharedComponents instance) {
    SharedComponents_MembersInjector.injectNotificationService(instance, providesNotificationServiceProvider.get());
    return instance;
  }

  /**
   * This helper and the two that follow, plus StatisticsFragment, each receive the same ranking
   * and analytics pair.
   */
  private ActivityStatsParticipants injectActivityStatsParticipants(
      ActivityStatsParticipants instance) {
    ActivityStatsParticipants_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
    ActivityStatsParticipants_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  private ActivityStatsAverages injectActivityStatsAverages(
      ActivityStatsAverages instance) {
    ActivityStatsAverages_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
    ActivityStatsAverages_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  private ActivityStatsIntervals injectActivityStatsIntervals(
      ActivityStatsIntervals instance) {
    ActivityStatsIntervals_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
    ActivityStatsIntervals_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  private StatisticsFragment injectStatisticsFragment(StatisticsFragment instance) {
    StatisticsFragment_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
    StatisticsFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * Receives the athlete service alongside ranking and analytics; the same three services as
   * ComparatorFragment, in a different order.
   */
  private ClubsActivity injectClubsActivity(ClubsActivity instance) {
    ClubsActivity_MembersInjector.injectAthleteService(instance, providesAthleteServiceProvider.get());
    ClubsActivity_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
    ClubsActivity_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  private ComparatorFragment injectComparatorFragment(ComparatorFragment instance) {
    ComparatorFragment_MembersInjector.injectRankingService(instance, providesRankingServiceProvider.get());
    ComparatorFragment_MembersInjector.injectAthleteService(instance, providesAthleteServiceProvider.get());
    ComparatorFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * Receives only the analytics service.
   */
  private AthleteDataBasicFragment injectAthleteDataBasicFragment(
      AthleteDataBasicFragment instance) {
    AthleteDataBasicFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * Calls two injectors on the same object: one through AthleteDataBasicFragment_MembersInjector
   * and one through its own injector. Both calls pass the single scoped analytics instance, so
   * every member they set refers to the same object.
   */
  private AthleteDataMultiDisciplineFragment injectAthleteDataMultiDisciplineFragment(
      AthleteDataMultiDisciplineFragment instance) {
    AthleteDataBasicFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    AthleteDataMultiDisciplineFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * Follows the same two-injector pattern as the multi-discipline fragment, again handing over one
   * shared analytics instance twice.
   */
  private AthleteDataNonCompetitiveFragment injectAthleteDataNonCompetitiveFragment(
      AthleteDataNonCompetitiveFragment instance) {
    AthleteDataBasicFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    AthleteDataNonCompetitiveFragment_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * Receives only the analytics service.
   */
  private ImageViewerActivity injectImageViewerActivity(ImageViewerActivity instance) {
    ImageViewerActivity_MembersInjector.injectAnalyticsService(instance, providesAnalyticsServiceProvider.get());
    return instance;
  }

  /**
   * Collects modules before build; of the two setters, only serviceModule stores its argument.
   */
  public static final class Builder {
    /**
     * Stays null until serviceModule is called; build checks it before creating the component.
     */
    private ServiceModule serviceModule;

    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder apiModule(ApiModule apiModule) {
      // Still rejects null with a NullPointerException, even though the argument is dropped
      // afterwards.
      Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder serviceModule(ServiceModule serviceModule) {
      // Rejects null immediately rather than at build time; calling this again replaces the
      // earlier module.
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException when serviceModule was never called, so a component is never
      // created around a null module.
      Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
      return new DaggerAppComponent(serviceModule);
    }
  }
}
