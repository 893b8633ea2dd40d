package com.allefen.core_virtual.model.inscription;

import java.util.HashMap;
import java.util.Map;

/**
 * A runner's inscription in a virtual race, as its fields by name (name, surname, dorsal, chip,
 * event, id...).
 */
public class CVInscription extends HashMap<String, String> {

    /**
     * Gson reads each JSON field as a map entry through this constructor.
     */
    public CVInscription() {
    }

    public CVInscription(Map<String, String> fields) {
        super(fields);
    }
}
