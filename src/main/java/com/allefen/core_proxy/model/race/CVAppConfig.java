/*
 * Holds a race's app configuration: a list of brands, action bindings keyed by string, and a race
 * home section, each with a plain getter and setter.
 */
package com.allefen.core_proxy.model.race;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java serialization of this object succeeds only if CVBrand, CVActionBinding and CVRaceHome are
 * serializable too.
 */
public class CVAppConfig implements Serializable {

    private ArrayList<CVBrand> brands;
    private HashMap<String, CVActionBinding> action_bindings;
    private CVRaceHome race_home;

    public ArrayList<CVBrand> getBrands() {
        return brands;
    }

    public void setBrands(ArrayList<CVBrand> brands) {
        this.brands = brands;
    }

    public HashMap<String, CVActionBinding> getAction_bindings() {
        return action_bindings;
    }

    public void setAction_bindings(HashMap<String, CVActionBinding> action_bindings) {
        this.action_bindings = action_bindings;
    }

    public CVRaceHome getRace_home() {
        return race_home;
    }

    public void setRace_home(CVRaceHome race_home) {
        this.race_home = race_home;
    }
}
