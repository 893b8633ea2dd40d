package com.allefen.core_proxy.model.race;

import java.io.Serializable;

/**
 * One action of a binding: how it is unlocked (bind: leads, tpv or carrier), the screen it guards
 * (target) and the race and event it is limited to (null for any).
 */
public class CVActionDescriptor implements Serializable {

    /**
     * Only deserialization sets these, since there is no setter or constructor. Each may be null
     * when absent.
     */
    private String bind;
    private String target;
    private String raceId;
    private String eventId;

    public String getBind() {
        return bind;
    }

    public String getTarget() {
        return target;
    }

    public String getRaceId() {
        return raceId;
    }

    public String getEventId() {
        return eventId;
    }
}
