package com.allefen.view_rankings.service;

import android.app.Activity;

/**
 * Analytics events of the rankings screens; the app hands in its implementation. It is also what
 * the shared photo screens report to while the gallery opens them.
 */
public interface AnalyticsService extends com.allefen.view_commons.service.AnalyticsService {

    /** The device's push token, sent along to the login and action-binding screens. */
    String getToken();

    /**
     * Implementations must also cover the methods of the commons AnalyticsService, as
     * AnalyticsServiceEmpty does.
     */
    void eventMainActivityShowEventList();

    void categoryChange(String category);

    void eventMainActivityTabResults();

    void eventMainActivityTabGallery();

    void eventMainActivityTabStatistics();

    void eventMainActivityTabComparator();

    void eventMainActivityTabPos();

    void eventClose(String screenName);

    void screenRankingGallery(Activity activity);

    void screenRankingPhoto(Activity activity);

    void eventBrand(String location, String typeData);

    void galleryPhotoOpen();
}
