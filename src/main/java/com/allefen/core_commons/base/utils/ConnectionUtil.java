package com.allefen.core_commons.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ConnectionUtil {

    /** The mobile network's operator name, "" without one, null without telephony. */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null means there is no telephony service; an empty name means telephony is present but
        // has no operator.
        return manager == null ? null : manager.getNetworkOperatorName();
    }
}
