package com.allefen.core_chipvirtual.ioc;

import android.content.Context;

/**
 * Factory of the chip virtual-race core; it provides nothing yet.
 */
public class CCVServiceFactory {

    /**
     * Takes a context like a factory constructor, but stores nothing from it.
     */
    public CCVServiceFactory(Context context) {
    }
}
