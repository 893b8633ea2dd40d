package com.allefen.core_virtual.service.feedback;

import com.allefen.core_virtual.model.CVTrackingStatus;

/**
 * Cues for the runner during a tracking session.
 */
public interface CVFeedbackService {

    void setSound(boolean enabled);

    /** Tracking has started. */
    void go();

    /** Another kilometre is done. */
    void kilometer(int km);

    /**
     * Gets the final status; a cancel through stop(Runnable) never calls it.
     */
    void end(CVTrackingStatus status);
}
