/*
 * Answer to a race's athlete list, with a List of Athlete.
 */
package com.allefen.core_sportmaniacs.model.athlete;

import com.allefen.core_sportmaniacs.model.SmResponse;

import java.util.List;

public class AthleteShortResponse extends SmResponse<List<Athlete>> {
}
