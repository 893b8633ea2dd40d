/*
 * One key and value pair of an athlete card. Both are CardItem texts, and either may need
 * translating before display.
 */
package com.allefen.core_copernico.model;

public class AthleteCard {

    private CardItem key;
    private CardItem value;

    public CardItem getKey() {
        return key;
    }

    public void setKey(CardItem key) {
        this.key = key;
    }

    public CardItem getValue() {
        return value;
    }

    public void setValue(CardItem value) {
        this.value = value;
    }
}
