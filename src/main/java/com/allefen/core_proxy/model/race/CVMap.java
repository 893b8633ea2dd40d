package com.allefen.core_proxy.model.race;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The route of a virtual race: its checkpoints in running order, each a [latitude, longitude]
 * pair.
 */
public class CVMap implements Serializable {

    /**
     * Each element should be latitude then longitude. Nothing here checks the array length.
     */
    private ArrayList<double[]> route;

    public CVMap(ArrayList<double[]> route) {
        this.route = route;
    }

    public ArrayList<double[]> getRoute() {
        return route;
    }
}
