package com.allefen.core_copernico.datastore.dao.api.model;

import com.allefen.core_copernico.model.Athlete;

/**
 * The athlete answer read by the hand-parsed calls; same JSON as Athlete.
 */
public class AthleteResponse extends Athlete {
}
