package com.allefen.core_virtual.model.tracking;

/**
 * What the virtual API keeps of a runner's session: app, race, event, the athlete id it gives,
 * status, distance in metres and time in ms.
 */
public class CVTrackingPayload {

    private String appId;
    private String raceId;
    private String eventId;
    /**
     * Filled from the API's answer; CVSyncPayloadWorker posts the GPX under this id rather than a
     * local one.
     */
    private String athleteId;
    private String status;
    private double distance;
    private long time;

    public String getAppId() {
        return appId;
    }

    public String getRaceId() {
        return raceId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getAthleteId() {
        return athleteId;
    }
}
