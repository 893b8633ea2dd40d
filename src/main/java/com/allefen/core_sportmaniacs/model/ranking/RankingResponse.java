/*
 * Answer to every ranking lookup, whether plain, summary or full.
 */
package com.allefen.core_sportmaniacs.model.ranking;

import com.allefen.core_sportmaniacs.model.SmResponse;

public class RankingResponse extends SmResponse<RankingData> {
}
