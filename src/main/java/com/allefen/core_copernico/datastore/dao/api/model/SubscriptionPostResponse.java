/*
 * A DataResponse whose payload is a single String.
 */
package com.allefen.core_copernico.datastore.dao.api.model;

import com.allefen.core_copernico.model.DataResponse;

public class SubscriptionPostResponse extends DataResponse<String> {
}
