package com.allefen.core_virtual.service.tracking;

import com.allefen.core_virtual.datastore.tracking.TrackingDataStore;
import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.service.feedback.CVFeedbackService;

import static com.allefen.core_virtual.model.CVTrackingStatus.*;

/**
 * One tracking session on a location source of type T: READY once started, TRACKING from the go,
 * then an end. The distance travelled counts from the go; the status is stored as it changes.
 * Runs on the main thread.
 */
public abstract class CVTrackingWorker<T> {

    public interface OnEndTrackingListener {
        void onEnd(CVTrackingStatus status);
    }

    protected final CVFeedbackService feedbackService;
    protected final TrackingDataStore dataStore;
    protected T lastLocation;
    private CVTrackingStatus status = IDLE;
    private boolean running;
    private double distanceTraveled;
    /**
     * -1 until go; getPace then counts no elapsed time.
     */
    private long startTime = -1;
    private OnEndTrackingListener onEndTrackingListener;
    private Runnable onStatusSenderListener;

    protected CVTrackingWorker(CVFeedbackService feedbackService, TrackingDataStore dataStore) {
        this.feedbackService = feedbackService;
        this.dataStore = dataStore;
    }

    /** Starts listening to locations. */
    protected abstract void startUpdates();

    protected abstract void stopUpdates();

    /** The end that the session has earned if it ends now. */
    protected abstract CVTrackingStatus result();

    /** Share of the goal done, 0 to 1; -1 without a goal. */
    public abstract double getDistanceProgress();

    public void start() {
        running = true;
        // Each start clears the stored points, so a new session never inherits the last track.
        dataStore.clearItems();
        // The status is READY before updates start, so the first location already sees it.
        setStatus(READY);
        startUpdates();
    }

    public void go() {
        // Works only from READY; a second go, or one before start or after an end, does nothing.
        if (status == READY) {
            // Time starts at the go, not at start, so pace counts from the go.
            startTime = System.currentTimeMillis();
            setStatus(TRACKING);
            feedbackService.go();
        }
    }

    /**
     * Ends the session. Asked to end OK, it ends with what it has earned, or INVALID if tracking
     * never started; the end listener is told.
     */
    public void stop(CVTrackingStatus endStatus) {
        // Does nothing once finished, so a later stop neither repeats the cue nor tells the
        // listener again.
        if (running) {
            if (endStatus == END_OF_TRACKING_OK) {
                // Any other endStatus is kept as given.
                endStatus = status == TRACKING ? result() : END_OF_TRACKING_INVALID;
            }
            // finish clears running before the listener runs, so a stop called from inside it is
            // ignored.
            finish(endStatus);
            feedbackService.end(endStatus);
            if (onEndTrackingListener != null) {
                onEndTrackingListener.onEnd(endStatus);
            }
        }
    }

    /** Cancels the session without telling the end listener; onStopped runs once it is stopped. */
    public void stop(Runnable onStopped) {
        if (running) {
            finish(END_OF_TRACKING_CANCELED);
        }
        // Runs even when the session had already ended.
        onStopped.run();
    }

    private void finish(CVTrackingStatus endStatus) {
        running = false;
        stopUpdates();
        setStatus(endStatus);
    }

    private void setStatus(CVTrackingStatus status) {
        this.status = status;
        dataStore.setCurrentStatus(status);
    }

    /** Adds to the distance, with a cue at each new kilometre. */
    protected void addDistance(double meters) {
        // Compares whole kilometres before and after: 950 m plus 100 m goes from 0 to 1 and cues
        // kilometer(1); a step across two kilometres cues only the last one.
        int km = (int) (distanceTraveled / 1000);
        distanceTraveled += meters;
        if ((int) (distanceTraveled / 1000) > km) {
            feedbackService.kilometer((int) (distanceTraveled / 1000));
        }
    }

    /** Tells the status listener that a new location was handled. */
    protected void statusChanged() {
        if (onStatusSenderListener != null) {
            onStatusSenderListener.run();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public CVTrackingStatus getStatus() {
        return status;
    }

    public T getLastLocation() {
        return lastLocation;
    }

    public double getDistanceTraveled() {
        return distanceTraveled;
    }

    public long getStartTime() {
        return startTime;
    }

    public CVPace getPace() {
        // Before go the elapsed time is 0, and since distance is only added while tracking, the
        // pace is then -1.
        return new CVPace(startTime < 0 ? 0 : System.currentTimeMillis() - startTime, distanceTraveled);
    }

    public void setOnEndTrackingListener(OnEndTrackingListener onEndTrackingListener) {
        this.onEndTrackingListener = onEndTrackingListener;
    }

    public void setOnStatusSenderListener(Runnable onStatusSenderListener) {
        this.onStatusSenderListener = onStatusSenderListener;
    }
}
