/*
 * An immutable amount with an optional currency. The deserializer leaves currency null for a bare
 * number or text.
 */
package com.allefen.core_sportmaniacs.model.inscription;

public class PriceForm {

    private final double amount;
    private final String currency;

    public PriceForm(double amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
