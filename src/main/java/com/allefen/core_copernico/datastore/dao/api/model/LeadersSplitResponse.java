/*
 * A DataResponse whose payload is a list of Ranking, the same type as RankingResponse.
 */
package com.allefen.core_copernico.datastore.dao.api.model;

import com.allefen.core_copernico.model.DataResponse;
import com.allefen.core_copernico.model.Ranking;

import java.util.ArrayList;

public class LeadersSplitResponse extends DataResponse<ArrayList<Ranking>> {
}
