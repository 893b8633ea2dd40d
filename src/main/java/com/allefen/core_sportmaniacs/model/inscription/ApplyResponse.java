/*
 * Answer to applying a form, sharing PriceData with validation and pricing.
 */
package com.allefen.core_sportmaniacs.model.inscription;

import com.allefen.core_sportmaniacs.model.SmResponse;

public class ApplyResponse extends SmResponse<PriceData> {
}
