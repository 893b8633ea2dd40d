/*
 * Answer to a single race lookup, with one Race as data.
 */
package com.allefen.core_sportmaniacs.model.race;

import com.allefen.core_sportmaniacs.model.SmResponse;

public class RaceResponse extends SmResponse<Race> {
}
