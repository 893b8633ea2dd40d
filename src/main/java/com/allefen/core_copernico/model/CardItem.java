package com.allefen.core_copernico.model;

/**
 * A text of an athlete card; a translatable literal is a key to translate.
 */
public class CardItem {

    private String literal;
    /**
     * When false the literal is shown as it is; when true it is a key to look up in translations.
     */
    private boolean translatable;

    public String getLiteral() {
        return literal;
    }

    public void setLiteral(String literal) {
        this.literal = literal;
    }

    public boolean isTranslatable() {
        return translatable;
    }

    public void setTranslatable(boolean translatable) {
        this.translatable = translatable;
    }
}
