package com.allefen.core_commons.base.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * True when both are null or both hold the same text.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Cuts s to at most max characters, the last one an ellipsis when asked for.
     */
    public static String maxSize(String s, int max, boolean ellipsis) {
        if (s == null || s.length() <= max) {
            return s;
        }
        // With an ellipsis, max includes it: ("abcdef", 4, true) gives "abc…". In that case max
        // must be at least 1.
        return ellipsis ? s.substring(0, max - 1) + "\u2026" : s.substring(0, max);
    }
}
