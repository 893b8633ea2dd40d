/*
 * An answer whose data is a list of rankings, one page of them when fetched with page and limit.
 */
package com.allefen.core_copernico.model;

import java.util.ArrayList;

public class RankingResponse extends DataResponse<ArrayList<Ranking>> {
}
