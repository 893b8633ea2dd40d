/*
 * Converts dp to pixels with the context's display density, rounding to nearest: 15 dp at density
 * 1.5 is 22.5, giving 23.
 */
package com.allefen.view_commons.utils;

import android.content.Context;
import android.util.TypedValue;

public class ScaleSizeUtil {

    /** Density-independent pixels to pixels. */
    public static int convertIntToDp(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
