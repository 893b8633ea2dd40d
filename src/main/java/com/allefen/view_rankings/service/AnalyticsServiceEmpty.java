/*
 * Implements each method of the rankings analytics interface and of its shared parent as a no-op,
 * so a screen given this implementation reports nothing.
 */
package com.allefen.view_rankings.service;

import android.app.Activity;

/**
 * Reports nothing; used when the app gives no analytics service.
 */
public class AnalyticsServiceEmpty implements AnalyticsService {

    /**
     * Returns an empty string rather than null, so callers reading the token get a non-null value.
     */
    @Override public String getToken() {
        return "";
    }

    @Override public void eventMainActivityShowEventList() {}
    @Override public void categoryChange(String category) {}
    @Override public void eventMainActivityTabResults() {}
    @Override public void eventMainActivityTabGallery() {}
    @Override public void eventMainActivityTabStatistics() {}
    @Override public void eventMainActivityTabComparator() {}
    @Override public void eventMainActivityTabPos() {}
    @Override public void eventClose(String screenName) {}
    @Override public void screenRankingGallery(Activity activity) {}
    @Override public void screenRankingPhoto(Activity activity) {}
    @Override public void eventBrand(String location, String typeData) {}
    @Override public void galleryPhotoOpen() {}
    /**
     * The overrides from here on come from the view_commons parent interface that the rankings
     * interface extends.
     */
    @Override public void leadModeChosen(String appPackage, String actionBinding) {}
    @Override public void eventPhotoTake() {}
    @Override public void eventPhotoUse() {}
    @Override public void eventPhotoUploadOK() {}
    @Override public void eventPhotoUploadKO() {}
    @Override public void eventPhotoCancel() {}
}
