package com.allefen.view_commons.model;

import java.util.List;

/**
 * The app's profile on the profiles API: the minimum supported version code and the per-race
 * assets.
 */
public class AppProfile {

    private String min_version;
    private List<AppAssets> appAssets;

    public String getMin_version() {
        return min_version;
    }

    /**
     * Null unless the parsed profile filled it, so callers must check.
     */
    public List<AppAssets> getAppAssets() {
        return appAssets;
    }
}
