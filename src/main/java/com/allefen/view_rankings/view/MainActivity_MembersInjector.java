/*
 * Dagger's member injector for MainActivity's three @Inject fields. It holds one provider per
 * service; injectMembers takes a value from each provider and assigns it straight to the protected
 * field, which works because both classes share a package. The static inject methods set a single
 * field on their own.
 */
package com.allefen.view_rankings.view;

import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_rankings.service.AnalyticsService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<RankingService> rankingServiceProvider;

  private final Provider<RaceService> raceServiceProvider;

  private final Provider<AnalyticsService> analyticsServiceProvider;

  public MainActivity_MembersInjector(Provider<RankingService> rankingServiceProvider,
      Provider<RaceService> raceServiceProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    this.rankingServiceProvider = rankingServiceProvider;
    this.raceServiceProvider = raceServiceProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<RankingService> rankingServiceProvider,
      Provider<RaceService> raceServiceProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    return new MainActivity_MembersInjector(
        rankingServiceProvider, raceServiceProvider, analyticsServiceProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are filled in a fixed order: ranking, race, then analytics service.
    injectRankingService(instance, rankingServiceProvider.get());
    injectRaceService(instance, raceServiceProvider.get());
    injectAnalyticsService(instance, analyticsServiceProvider.get());
  }

  /**
   * Writes the field directly, since it is protected rather than set through a setter.
   */
  public static void injectRankingService(
      MainActivity instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }

  public static void injectRaceService(
      MainActivity instance, RaceService raceService) {
    instance.raceService = raceService;
  }

  public static void injectAnalyticsService(
      MainActivity instance, AnalyticsService analyticsService) {
    instance.analyticsService = analyticsService;
  }
}
