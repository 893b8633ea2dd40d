/*
 * An answer whose data is one athlete's live record.
 */
package com.allefen.core_copernico.model;

public class Athlete extends DataResponse<DataAthlete> {
}
