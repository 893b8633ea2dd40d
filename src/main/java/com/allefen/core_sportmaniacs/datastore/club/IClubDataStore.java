/*
 * Declares one call delivering the club list, which AthleteService.getClubs forwards to.
 */
package com.allefen.core_sportmaniacs.datastore.club;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_sportmaniacs.model.club.ClubResponse;

public interface IClubDataStore {
    void getClubs(DefaultCallback<ClubResponse> callback);
}
