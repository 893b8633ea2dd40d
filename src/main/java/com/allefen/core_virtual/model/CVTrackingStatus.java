package com.allefen.core_virtual.model;

/**
 * State of a tracking session: idle, waiting for the go with a GPS fix (READY), tracking, or one
 * of its ends.
 */
public enum CVTrackingStatus {
    /**
     * Persisted by name, so renaming a constant makes a stored status unreadable.
     */
    IDLE,
    READY,
    TRACKING,
    /** The goal was reached. */
    END_OF_TRACKING_OK,
    /** The route was finished with checkpoints missed. */
    END_OF_TRACKING_OK_WARNING,
    /** Ended before the goal. */
    END_OF_TRACKING_KO,
    /** Stopped without a result. */
    END_OF_TRACKING_CANCELED,
    /** Ended before tracking started. */
    END_OF_TRACKING_INVALID
}
