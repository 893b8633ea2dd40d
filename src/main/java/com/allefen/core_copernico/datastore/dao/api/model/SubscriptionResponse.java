/*
 * A DataResponse whose payload is a list of DataAthlete, the same shape as AthletesResponse.
 */
package com.allefen.core_copernico.datastore.dao.api.model;

import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.DataResponse;

import java.util.ArrayList;

public class SubscriptionResponse extends DataResponse<ArrayList<DataAthlete>> {
}
