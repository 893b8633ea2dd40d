/*
 * An answer whose data is the number of ranking entries.
 */
package com.allefen.core_copernico.model;

public class RankingCountResponse extends DataResponse<Integer> {
}
