/*
 * An answer whose data is an athlete's card, as an ordered list of pairs.
 */
package com.allefen.core_copernico.model;

import java.util.ArrayList;

public class AthleteCardResponse extends DataResponse<ArrayList<AthleteCard>> {
}
