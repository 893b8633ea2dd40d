/*
 * Answer to changePassword, wrapping String data in SmResponse's status envelope.
 */
package com.allefen.core_sportmaniacs.datastore.dao.api.model;

import com.allefen.core_sportmaniacs.model.SmResponse;

public class ChangePasswordResponse extends SmResponse<String> {
}
