/*
 * Assembles the live module's object graph. The builder collects the service, repository and user
 * modules. The constructor wraps each module factory in a memoizing DoubleCheck provider. Each
 * inject overload then copies the services its target declares into that target through the
 * target's members injector. Nothing is constructed while the component is built: a service comes
 * into being at the first inject call that needs it, and every later inject on the same component
 * receives that same object. The component must come from the builder, and inject must run on a
 * target before the target reads its injected fields.
 */
package com.allefen.view_live.ioc.components;

import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.service.athlete.AthleteLocationService;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.map.IMapService;
import com.allefen.core_copernico.service.photo.PhotoService;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.ranking.RankingService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_live.ioc.modules.ApiModule;
import com.allefen.view_live.ioc.modules.RepositoryModule;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesAthleteLocationServiceFactory;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesAthleteServiceFactory;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesCopernicoPrefsFactory;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesMapServiceFactory;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesPhotoServiceFactory;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesRaceServiceFactory;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesRankingServiceFactory;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesSocketServiceFactory;
import com.allefen.view_live.ioc.modules.RepositoryModule_ProvidesSubscriptionServiceFactory;
import com.allefen.view_live.ioc.modules.ServiceModule;
import com.allefen.view_live.ioc.modules.ServiceModule_ProvidesAnalyticsServiceFactory;
import com.allefen.view_live.ioc.modules.ServiceModule_ProvidesAppUserServiceFactory;
import com.allefen.view_live.ioc.modules.ServiceModule_ProvidesNotificationServiceFactory;
import com.allefen.view_live.ioc.modules.ServiceModule_ProvidesSmAthleteServiceFactory;
import com.allefen.view_live.ioc.modules.UserModule;
import com.allefen.view_live.ioc.modules.UserModule_ProvidesTwitterServiceFactory;
import com.allefen.view_live.service.NotificationService;
import com.allefen.view_live.service.analytics.AnalyticsService;
import com.allefen.view_live.service.twitter.TwitterService;
import com.allefen.view_live.view.ActivityInfoRace;
import com.allefen.view_live.view.ActivityInfoRace_MembersInjector;
import com.allefen.view_live.view.ActivityMap;
import com.allefen.view_live.view.ActivityMap_MembersInjector;
import com.allefen.view_live.view.ActivitySearchAndFollowAthletes;
import com.allefen.view_live.view.ActivitySearchAndFollowAthletes_MembersInjector;
import com.allefen.view_live.view.ActivitySplitDetail;
import com.allefen.view_live.view.ActivitySplitDetail_MembersInjector;
import com.allefen.view_live.view.ActivitySwitchEvent;
import com.allefen.view_live.view.ActivitySwitchEvent_MembersInjector;
import com.allefen.view_live.view.FragmentGraphElevation;
import com.allefen.view_live.view.FragmentGraphElevation_MembersInjector;
import com.allefen.view_live.view.FragmentSmallLivePlayer;
import com.allefen.view_live.view.FragmentSmallLivePlayer_MembersInjector;
import com.allefen.view_live.view.LiveParentActivity_MembersInjector;
import com.allefen.view_live.view.fragments.FragmentClassificationAthlete;
import com.allefen.view_live.view.fragments.FragmentClassificationAthleteExtended;
import com.allefen.view_live.view.fragments.FragmentClassificationAthlete_MembersInjector;
import com.allefen.view_live.view.fragments.FragmentClassificationAthleteExtended_MembersInjector;
import com.allefen.view_live.view.fragments.FragmentResultsExt;
import com.allefen.view_live.view.fragments.FragmentResultsExt_MembersInjector;
import com.allefen.view_live.view.fragments.FragmentTrophies;
import com.allefen.view_live.view.fragments.FragmentTrophies_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Hand-written in the shape dagger-compiler gives: one memoized provider per service, so every
 * target injected by one component shares the same instances.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Fourteen providers, one per service type, each set once by initialize and then read by the
   * inject methods. After its first successful get, each returns the cached object, so an
   * ActivityMap and a fragment injected by the same component see one RaceService.
   */
  private Provider<AnalyticsService> providesAnalyticsServiceProvider;

  private Provider<RaceService> providesRaceServiceProvider;

  private Provider<SubscriptionService> providesSubscriptionServiceProvider;

  private Provider<TwitterService> providesTwitterServiceProvider;

  private Provider<NotificationService> providesNotificationServiceProvider;

  private Provider<AthleteService> providesAthleteServiceProvider;

  private Provider<PhotoService> providesPhotoServiceProvider;

  private Provider<SocketService> providesSocketServiceProvider;

  private Provider<AppUserService> providesAppUserServiceProvider;

  private Provider<CopernicoPrefs_> providesCopernicoPrefsProvider;

  /**
   * Fully qualified because two AthleteService types are in play. This one is the
   * core_sportmaniacs service from ServiceModule, while providesAthleteServiceProvider holds the
   * core_copernico one from RepositoryModule.
   */
  private Provider<com.allefen.core_sportmaniacs.service.athlete.AthleteService> providesSmAthleteServiceProvider;

  private Provider<IMapService> providesMapServiceProvider;

  private Provider<RankingService> providesRankingServiceProvider;

  private Provider<AthleteLocationService> providesAthleteLocationServiceProvider;

  /**
   * Private so the only route in is Builder.build, which has already checked that the service and
   * repository modules are set and has supplied a user module.
   */
  private DaggerAppComponent(ServiceModule serviceModule, RepositoryModule repositoryModule, UserModule userModule) {
    initialize(serviceModule, repositoryModule, userModule);
  }

  /**
   * Each call returns a fresh builder, and modules set on one builder do not carry over to
   * another.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only wraps factories and runs no module method, so building the component cannot fail on a
   * core service. No factory depends on another provider, so the order of these lines carries no
   * meaning. A new service type needs a field, a line here and a get call in each inject that
   * wants it.
   */
  private void initialize(ServiceModule serviceModule, RepositoryModule repositoryModule, UserModule userModule) {
    // DoubleCheck caches the first value get returns; if the factory throws, nothing is cached and
    // the next get calls the module again. For example, ServiceModule builds a new
    // NotificationService per call, yet every target of this component shares one.
    this.providesAnalyticsServiceProvider = DoubleCheck.provider(ServiceModule_ProvidesAnalyticsServiceFactory.create(serviceModule));
    this.providesRaceServiceProvider = DoubleCheck.provider(RepositoryModule_ProvidesRaceServiceFactory.create(repositoryModule));
    this.providesSubscriptionServiceProvider = DoubleCheck.provider(RepositoryModule_ProvidesSubscriptionServiceFactory.create(repositoryModule));
    this.providesTwitterServiceProvider = DoubleCheck.provider(UserModule_ProvidesTwitterServiceFactory.create(userModule));
    this.providesNotificationServiceProvider = DoubleCheck.provider(ServiceModule_ProvidesNotificationServiceFactory.create(serviceModule));
    this.providesAthleteServiceProvider = DoubleCheck.provider(RepositoryModule_ProvidesAthleteServiceFactory.create(repositoryModule));
    this.providesPhotoServiceProvider = DoubleCheck.provider(RepositoryModule_ProvidesPhotoServiceFactory.create(repositoryModule));
    this.providesSocketServiceProvider = DoubleCheck.provider(RepositoryModule_ProvidesSocketServiceFactory.create(repositoryModule));
    this.providesAppUserServiceProvider = DoubleCheck.provider(ServiceModule_ProvidesAppUserServiceFactory.create(serviceModule));
    this.providesCopernicoPrefsProvider = DoubleCheck.provider(RepositoryModule_ProvidesCopernicoPrefsFactory.create(repositoryModule));
    this.providesSmAthleteServiceProvider = DoubleCheck.provider(ServiceModule_ProvidesSmAthleteServiceFactory.create(serviceModule));
    this.providesMapServiceProvider = DoubleCheck.provider(RepositoryModule_ProvidesMapServiceFactory.create(repositoryModule));
    this.providesRankingServiceProvider = DoubleCheck.provider(RepositoryModule_ProvidesRankingServiceFactory.create(repositoryModule));
    this.providesAthleteLocationServiceProvider = DoubleCheck.provider(RepositoryModule_ProvidesAthleteLocationServiceFactory.create(repositoryModule));
  }

  /**
   * Fills the five SharedComponents fields. Calling it again on the same object writes the same
   * cached instances again, while a second component would hand out its own NotificationService
   * and TwitterService.
   */
  @Override
  public void inject(SharedComponents sharedComponents) {
    SharedComponents_MembersInjector.injectAnalyticsService(sharedComponents, providesAnalyticsServiceProvider.get());
    SharedComponents_MembersInjector.injectCopernicoRaceService(sharedComponents, providesRaceServiceProvider.get());
    SharedComponents_MembersInjector.injectSubscriptionService(sharedComponents, providesSubscriptionServiceProvider.get());
    SharedComponents_MembersInjector.injectTwitterService(sharedComponents, providesTwitterServiceProvider.get());
    SharedComponents_MembersInjector.injectNotificationService(sharedComponents, providesNotificationServiceProvider.get());
  }

  /**
   * ActivityMap takes eleven services, the most of any target. If an ActivitySplitDetail was
   * injected first, RaceService already exists and only the other ten are built here. A factory
   * that throws leaves the fields set before it in place and the later ones untouched.
   */
  @Override
  public void inject(ActivityMap activityMap) {
    // The first three services go through LiveParentActivity's injector, the remaining eight
    // through ActivityMap's own.
    LiveParentActivity_MembersInjector.injectAnalyticsService(activityMap, providesAnalyticsServiceProvider.get());
    LiveParentActivity_MembersInjector.injectAthleteService(activityMap, providesAthleteServiceProvider.get());
    LiveParentActivity_MembersInjector.injectPhotoService(activityMap, providesPhotoServiceProvider.get());
    ActivityMap_MembersInjector.injectSocketService(activityMap, providesSocketServiceProvider.get());
    ActivityMap_MembersInjector.injectTwitterService(activityMap, providesTwitterServiceProvider.get());
    ActivityMap_MembersInjector.injectAppUserService(activityMap, providesAppUserServiceProvider.get());
    ActivityMap_MembersInjector.injectSubscriptionService(activityMap, providesSubscriptionServiceProvider.get());
    ActivityMap_MembersInjector.injectRaceService(activityMap, providesRaceServiceProvider.get());
    ActivityMap_MembersInjector.injectMyPrefs(activityMap, providesCopernicoPrefsProvider.get());
    ActivityMap_MembersInjector.injectSmAthleteService(activityMap, providesSmAthleteServiceProvider.get());
    ActivityMap_MembersInjector.injectMapService(activityMap, providesMapServiceProvider.get());
  }

  /**
   * Only RaceService is requested, so injecting this activity first builds nothing else.
   */
  @Override
  public void inject(ActivitySplitDetail activitySplitDetail) {
    ActivitySplitDetail_MembersInjector.injectRaceService(activitySplitDetail, providesRaceServiceProvider.get());
  }

  /**
   * Same single dependency as the split detail screen, and both receive the one cached
   * RaceService.
   */
  @Override
  public void inject(ActivitySwitchEvent activitySwitchEvent) {
    ActivitySwitchEvent_MembersInjector.injectRaceService(activitySwitchEvent, providesRaceServiceProvider.get());
  }

  /**
   * Again just RaceService, shared with every other target of this component.
   */
  @Override
  public void inject(ActivityInfoRace activityInfoRace) {
    ActivityInfoRace_MembersInjector.injectRaceService(activityInfoRace, providesRaceServiceProvider.get());
  }

  /**
   * Takes both AthleteService types: the core_copernico one and, through injectSmAthleteService,
   * the core_sportmaniacs one. It also gets the same preferences object ActivityMap receives.
   */
  @Override
  public void inject(ActivitySearchAndFollowAthletes activitySearchAndFollowAthletes) {
    ActivitySearchAndFollowAthletes_MembersInjector.injectAthleteService(activitySearchAndFollowAthletes, providesAthleteServiceProvider.get());
    ActivitySearchAndFollowAthletes_MembersInjector.injectSubscriptionService(activitySearchAndFollowAthletes, providesSubscriptionServiceProvider.get());
    ActivitySearchAndFollowAthletes_MembersInjector.injectSmAthleteService(activitySearchAndFollowAthletes, providesSmAthleteServiceProvider.get());
    ActivitySearchAndFollowAthletes_MembersInjector.injectAnalyticsService(activitySearchAndFollowAthletes, providesAnalyticsServiceProvider.get());
    ActivitySearchAndFollowAthletes_MembersInjector.injectMyPrefs(activitySearchAndFollowAthletes, providesCopernicoPrefsProvider.get());
  }

  /**
   * One RaceService field, the same object ActivityMap and the race activities hold.
   */
  @Override
  public void inject(FragmentSmallLivePlayer fragmentSmallLivePlayer) {
    FragmentSmallLivePlayer_MembersInjector.injectRaceService(fragmentSmallLivePlayer, providesRaceServiceProvider.get());
  }

  /**
   * Also only RaceService.
   */
  @Override
  public void inject(FragmentGraphElevation fragmentGraphElevation) {
    FragmentGraphElevation_MembersInjector.injectRaceService(fragmentGraphElevation, providesRaceServiceProvider.get());
  }

  /**
   * The only target that asks for RankingService, so that service's factory runs when this
   * fragment is first injected and not before.
   */
  @Override
  public void inject(FragmentResultsExt fragmentResultsExt) {
    FragmentResultsExt_MembersInjector.injectRankingService(fragmentResultsExt, providesRankingServiceProvider.get());
  }

  /**
   * RaceService only, like the other single-field targets.
   */
  @Override
  public void inject(FragmentTrophies fragmentTrophies) {
    FragmentTrophies_MembersInjector.injectRaceService(fragmentTrophies, providesRaceServiceProvider.get());
  }

  /**
   * Sole user of AthleteLocationService. The socket service here is the same cached object that
   * ActivityMap and the extended classification fragment receive.
   */
  @Override
  public void inject(FragmentClassificationAthlete fragment) {
    FragmentClassificationAthlete_MembersInjector.injectRaceService(fragment, providesRaceServiceProvider.get());
    FragmentClassificationAthlete_MembersInjector.injectAthleteService(fragment, providesAthleteServiceProvider.get());
    FragmentClassificationAthlete_MembersInjector.injectAthleteLocationService(fragment, providesAthleteLocationServiceProvider.get());
    FragmentClassificationAthlete_MembersInjector.injectSocketService(fragment, providesSocketServiceProvider.get());
    FragmentClassificationAthlete_MembersInjector.injectAnalyticsService(fragment, providesAnalyticsServiceProvider.get());
  }

  /**
   * Same services as the plain classification fragment except AthleteLocationService, so injecting
   * this one first leaves the location service unbuilt.
   */
  @Override
  public void inject(FragmentClassificationAthleteExtended fragment) {
    FragmentClassificationAthleteExtended_MembersInjector.injectAthleteService(fragment, providesAthleteServiceProvider.get());
    FragmentClassificationAthleteExtended_MembersInjector.injectRaceService(fragment, providesRaceServiceProvider.get());
    FragmentClassificationAthleteExtended_MembersInjector.injectAnalyticsService(fragment, providesAnalyticsServiceProvider.get());
    FragmentClassificationAthleteExtended_MembersInjector.injectSocketService(fragment, providesSocketServiceProvider.get());
  }

  /**
   * Collects modules before the component exists. The builder can be reused, and each build call
   * makes a separate component with its own cached services.
   */
  public static final class Builder {
    /**
     * Null until the matching setter runs; build treats the first two as required and the user
     * module as optional.
     */
    private ServiceModule serviceModule;
    private RepositoryModule repositoryModule;
    private UserModule userModule;

    private Builder() {
    }

    /** The module provides nothing the component needs; it is only checked. */
    public Builder apiModule(ApiModule apiModule) {
      // A null module still fails here with a NullPointerException, even though the argument is
      // dropped afterwards.
      Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * Rejects null at once with a NullPointerException; calling it again replaces the earlier
     * module.
     */
    public Builder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    /**
     * Optional: if this is skipped, build creates a default UserModule, whose no-argument
     * constructor needs nothing from the caller.
     */
    public Builder userModule(UserModule userModule) {
      this.userModule = Preconditions.checkNotNull(userModule);
      return this;
    }

    /**
     * The order of setter calls does not matter, since only the builder's state at this point is
     * checked.
     */
    public AppComponent build() {
      // A module that was never set throws IllegalStateException naming its class, before any
      // component is made.
      Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
      Preconditions.checkBuilderRequirement(repositoryModule, RepositoryModule.class);
      // The default is written back to the builder field, so a second build from the same builder
      // reuses this UserModule. Each component still gets a new TwitterService because the module
      // creates one per call.
      if (userModule == null) {
        userModule = new UserModule();
      }
      return new DaggerAppComponent(serviceModule, repositoryModule, userModule);
    }
  }
}
