/*
 * An answer whose data is a single Long, looked up by chip in AthleteService.
 */
package com.allefen.core_copernico.model;

public class AthleteDistance extends DataResponse<Long> {
}
