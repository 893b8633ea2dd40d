/*
 * Defines the calls the live screens use to report screens, taps, the current race and event, and
 * login state to the host's analytics, and to read a push token back. Each implementation decides
 * where the reports go; AnalyticsServiceEmpty turns every one into nothing.
 */
package com.allefen.view_live.service.analytics;

import android.app.Activity;

/**
 * What the live screens report to the host's analytics, and the push token it holds.
 */
public interface AnalyticsService {

    /**
     * ActivitySearchAndFollowAthletes sends this token with each follow request to the
     * subscription service.
     */
    String getToken();

    void currentRaceAndEvent(String race, String event);

    void liveIsParticipant(boolean participant);

    void liveShareGps(boolean enabled);

    void pushNotificationOpenPhotos();

    void pushNotificationOpenTwitter();

    void screenLiveHome(Activity activity);

    void screenLiveResults(Activity activity);

    void screenLiveProfile(Activity activity);

    void screenIdentify(Activity activity);

    void eventScreenHomeRaceZoomIn();

    void eventScreenHomeRaceZoomOut();

    void eventScreenHomeRaceSplit();

    void eventScreenHomeRaceAthlete();

    void eventList();

    void eventGeneralChangeEvent(String event);

    void eventBuscarSearch();

    void sportmaniacsLogged(boolean logged);

    void sportmaniacsId(String id);

    void eventAthleteTiming();

    void eventAthleteRanking();

    void eventAthleteMoveInfo();

    void eventAthleteTapVideoMeta();

    void eventAthleteTapVideoRep();
}
