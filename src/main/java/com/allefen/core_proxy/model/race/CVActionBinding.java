package com.allefen.core_proxy.model.race;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A way of unlocking actions: the user fields asked as leads, the accepted carriers
 * (";"-separated) and the actions it applies to.
 */
public class CVActionBinding implements Serializable {

    /**
     * Null when absent from the JSON. The getters return these lists themselves, not copies.
     */
    private ArrayList<String> leads;
    private String carrier;
    private ArrayList<CVActionDescriptor> actions;

    public ArrayList<String> getLeads() {
        return leads;
    }

    public String getCarrier() {
        return carrier;
    }

    public ArrayList<CVActionDescriptor> getActions() {
        return actions;
    }
}
