package com.allefen.view_commons.model;

/**
 * Snapshot of the app and device sent with user feedback.
 */
public class FeedbackReport {

    /**
     * Both parts stay null until their setters run. Nothing here fills them.
     */
    private String bundle;
    private ReportDeviceInfo device_info;

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public ReportDeviceInfo getDevice_info() {
        return device_info;
    }

    public void setDevice_info(ReportDeviceInfo device_info) {
        this.device_info = device_info;
    }
}
