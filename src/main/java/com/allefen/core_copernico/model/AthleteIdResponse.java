/*
 * An answer whose data is an athlete id string, from the inscription lookup in AthleteService.
 */
package com.allefen.core_copernico.model;

public class AthleteIdResponse extends DataResponse<String> {
}
