/*
 * An answer mapping each key to a list of rankings, in the order the map was filled.
 */
package com.allefen.core_copernico.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TrophyResponse extends DataResponse<LinkedHashMap<String, ArrayList<Ranking>>> {
}
