package com.allefen.core_sportmaniacs.model.ranking;

import com.allefen.core_sportmaniacs.model.SmResponse;

/**
 * The time of the last change of an event's results, in milliseconds since the epoch.
 */
public class RankingModificationResponse extends SmResponse<Long> {
}
