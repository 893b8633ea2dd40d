/*
 * Answer to a profile update, with a User as data.
 */
package com.allefen.core_sportmaniacs.model.user;

import com.allefen.core_sportmaniacs.model.SmResponse;

public class ResponseUpdate extends SmResponse<User> {
}
