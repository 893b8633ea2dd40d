package com.allefen.view_live.view.fragments;

import com.allefen.core_copernico.service.ranking.RankingService;

/**
 * Sets the @Inject fields of FragmentResultsExt; DaggerAppComponent calls these.
 */
public final class FragmentResultsExt_MembersInjector {

  /**
   * Writes the field directly, so rankingService must stay non-private and in this package.
   * Nothing here checks for null.
   */
  public static void injectRankingService(FragmentResultsExt instance, RankingService rankingService) {
    instance.rankingService = rankingService;
  }
}
