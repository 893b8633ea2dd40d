/*
 * Uploads one tracking payload in up to two chained calls: postPayload first, then, only when a
 * GPX string was given, postTrack keyed by the race id and athlete id from the first response. The
 * listener sees the server's payload as soon as it arrives, before any track upload. One stopped
 * flag is shared by every callback and silences the listener and the final callback once stop()
 * runs; stop() itself cancels no request.
 */
package com.allefen.core_virtual.service.synchronize;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_copernico.service.virtualraces.VirtualRacesService;
import com.allefen.core_virtual.model.tracking.CVTrackingPayload;

/**
 * Sends one payload to the virtual API, then its GPX track if it has one. Once stopped, answers
 * still on their way are dropped.
 */
public class CVSyncPayloadWorker {

    public interface OnPayloadUpdated {
        void onUpdated(CVTrackingPayload payload);
    }

    private final CVTrackingPayload payload;
    private final VirtualRacesService virtualRacesService;
    private OnPayloadUpdated listener;
    private boolean stopped;

    public CVSyncPayloadWorker(CVTrackingPayload payload, VirtualRacesService virtualRacesService) {
        this.payload = payload;
        this.virtualRacesService = virtualRacesService;
    }

    /** Told of the payload as the API answers it. */
    public void setListeners(OnPayloadUpdated listener) {
        this.listener = listener;
    }

    public void start(DefaultCallback<CVTrackingPayload> callback) {
        start(null, callback);
    }

    /** Posts the payload, then the GPX (if not null) under the athlete id the API answers. */
    public void start(String gpx, DefaultCallback<CVTrackingPayload> callback) {
        // Cleared here so that a worker stopped earlier can be started again.
        stopped = false;
        virtualRacesService.postPayload(payload.getRaceId(), payload, CVTrackingPayload.class, new DefaultCallback<CVTrackingPayload>() {
            @Override
            public void onSuccess(CVTrackingPayload response) {
                if (stopped) {
                    return;
                }
                if (listener != null) {
                    listener.onUpdated(response);
                }
                // Without a GPX the first response ends the work, and the callback gets the
                // server's payload, not the one that was sent.
                if (gpx == null) {
                    callback.onSuccess(response);
                    return;
                }
                // The ids come from the response rather than from the sent payload, because the
                // athlete id is the one the API assigns. On success the callback still gets the
                // payload response, not the Boolean from this call.
                virtualRacesService.postTrack(response.getRaceId(), response.getAthleteId(), gpx, new DefaultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean entity) {
                        if (!stopped) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        if (!stopped) {
                            callback.onFailure(message, code);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message, int code) {
                if (!stopped) {
                    callback.onFailure(message, code);
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }
}
