package com.allefen.view_commons.translator;

import android.content.Context;

import com.allefen.core_copernico.model.AthleteCard;
import com.allefen.core_copernico.model.CardItem;

/**
 * Localizes athlete cards: a translatable literal names a string resource of the app.
 */
public class Translator {

    /**
     * Always returns a new card and leaves the input unchanged. A null key or value stays null.
     */
    public AthleteCard translate(Context context, AthleteCard card) {
        AthleteCard result = new AthleteCard();
        result.setKey(translate(context, card.getKey()));
        result.setValue(translate(context, card.getValue()));
        return result;
    }

    /** A copy of the item, its literal replaced by the string it names when there is one. */
    private CardItem translate(Context context, CardItem item) {
        if (item == null) return null;
        CardItem result = new CardItem();
        result.setTranslatable(item.isTranslatable());
        result.setLiteral(item.getLiteral());
        if (item.isTranslatable() && item.getLiteral() != null) {
            // getIdentifier returns 0 when the app has no string of that name. The literal is then
            // kept as given.
            int id = context.getResources().getIdentifier(item.getLiteral(), "string", context.getPackageName());
            if (id != 0) result.setLiteral(context.getString(id));
        }
        return result;
    }
}
