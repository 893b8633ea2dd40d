/*
 * Answer to a single-athlete lookup, with one Athlete as data.
 */
package com.allefen.core_sportmaniacs.model.athlete;

import com.allefen.core_sportmaniacs.model.SmResponse;

public class AthleteResponse extends SmResponse<Athlete> {
}
