/*
 * Answer to login, register or token validation, with a User as data.
 */
package com.allefen.core_sportmaniacs.model.user;

import com.allefen.core_sportmaniacs.model.SmResponse;

public class ResponseLogin extends SmResponse<User> {
}
