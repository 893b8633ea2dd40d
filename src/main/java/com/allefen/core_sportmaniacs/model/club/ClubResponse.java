/*
 * Answer to the club list call, with a List of Club as data.
 */
package com.allefen.core_sportmaniacs.model.club;

import com.allefen.core_sportmaniacs.model.SmResponse;

import java.util.List;

public class ClubResponse extends SmResponse<List<Club>> {
}
