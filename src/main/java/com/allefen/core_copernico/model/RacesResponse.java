/*
 * An answer whose data is a list of race configurations.
 */
package com.allefen.core_copernico.model;

import java.util.ArrayList;

public class RacesResponse extends DataResponse<ArrayList<DataRace>> {
}
