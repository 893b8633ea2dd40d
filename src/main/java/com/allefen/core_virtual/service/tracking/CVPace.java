package com.allefen.core_virtual.service.tracking;

/**
 * Average pace of a session.
 */
public class CVPace {

    private final double secondsPer100m;

    public CVPace(long elapsedMillis, double meters) {
        // ms / (10 × m) gives seconds per 100 m: 300000 ms over 1000 m gives 30.
        secondsPer100m = meters > 0 ? elapsedMillis / (10 * meters) : -1;
    }

    /** Seconds per 100 m; -1 before any distance. */
    public double get100m() {
        return secondsPer100m;
    }
}
