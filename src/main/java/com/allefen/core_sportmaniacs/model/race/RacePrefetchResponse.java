/*
 * Answer to the full race list, in the same shape as the group answer.
 */
package com.allefen.core_sportmaniacs.model.race;

import com.allefen.core_sportmaniacs.model.SmResponse;

import java.util.List;

public class RacePrefetchResponse extends SmResponse<List<Race>> {
}
