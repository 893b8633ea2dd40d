/*
 * Unlike the other responses it can be built locally: the constructor sets status to ok, so isOk
 * is true, and stores the list.
 */
package com.allefen.core_sportmaniacs.model.athlete;

import com.allefen.core_sportmaniacs.model.SmResponse;

import java.util.List;

public class AthleteFollowedResponse extends SmResponse<List<AthleteFollowed>> {

    public AthleteFollowedResponse(List<AthleteFollowed> followed) {
        status = "ok";
        data = followed;
    }
}
