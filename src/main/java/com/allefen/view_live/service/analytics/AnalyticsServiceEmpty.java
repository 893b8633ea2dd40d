/*
 * A no-op AnalyticsService: every report method has an empty body and getToken gives an empty
 * string. Callers holding this object need no null check and need not know whether analytics is
 * set up.
 */
package com.allefen.view_live.service.analytics;

import android.app.Activity;

/**
 * Reports nothing; the default when the host gives no analytics.
 */
public class AnalyticsServiceEmpty implements AnalyticsService {

    /**
     * An empty string, not null, so a caller that concatenates or sends the token does not get a
     * NullPointerException.
     */
    @Override
    public String getToken() {
        return "";
    }

    @Override
    public void currentRaceAndEvent(String race, String event) {
    }

    @Override
    public void liveIsParticipant(boolean participant) {
    }

    @Override
    public void liveShareGps(boolean enabled) {
    }

    @Override
    public void pushNotificationOpenPhotos() {
    }

    @Override
    public void pushNotificationOpenTwitter() {
    }

    /**
     * The Activity passed to the screen reports is ignored and no reference to it is kept, so this
     * object never holds a screen past its life.
     */
    @Override
    public void screenLiveHome(Activity activity) {
    }

    @Override
    public void screenLiveResults(Activity activity) {
    }

    @Override
    public void screenLiveProfile(Activity activity) {
    }

    @Override
    public void screenIdentify(Activity activity) {
    }

    @Override
    public void eventScreenHomeRaceZoomIn() {
    }

    @Override
    public void eventScreenHomeRaceZoomOut() {
    }

    @Override
    public void eventScreenHomeRaceSplit() {
    }

    @Override
    public void eventScreenHomeRaceAthlete() {
    }

    @Override
    public void eventList() {
    }

    @Override
    public void eventGeneralChangeEvent(String event) {
    }

    @Override
    public void eventBuscarSearch() {
    }

    /**
     * Login state and id are discarded; nothing here ties later calls to a user.
     */
    @Override
    public void sportmaniacsLogged(boolean logged) {
    }

    @Override
    public void sportmaniacsId(String id) {
    }

    @Override
    public void eventAthleteTiming() {
    }

    @Override
    public void eventAthleteRanking() {
    }

    @Override
    public void eventAthleteMoveInfo() {
    }

    @Override
    public void eventAthleteTapVideoMeta() {
    }

    @Override
    public void eventAthleteTapVideoRep() {
    }

}
