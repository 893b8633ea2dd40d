package com.allefen.core_virtual.service.analytics;

/**
 * Analytics events of the virtual-race core.
 */
public interface CVAnalyticsService {

    /** A finished track could not be uploaded. */
    void errorSynchronization(String appId, String raceId, String eventId);
}
