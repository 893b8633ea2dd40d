package com.allefen.view_commons.service;

/**
 * Analytics events of the shared screens; the app hands in its implementation.
 */
public interface AnalyticsService {

    /**
     * Set on AppComponent, which may swap the implementation at run time.
     */
    void leadModeChosen(String appPackage, String actionBinding);

    void eventPhotoTake();

    void eventPhotoUse();

    void eventPhotoUploadOK();

    void eventPhotoUploadKO();

    void eventPhotoCancel();
}
