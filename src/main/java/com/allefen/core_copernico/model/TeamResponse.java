/*
 * An answer holding the rankings of a team's athletes, as getTeamAthletes returns them.
 */
package com.allefen.core_copernico.model;

import java.util.ArrayList;

public class TeamResponse extends DataResponse<ArrayList<Ranking>> {
}
