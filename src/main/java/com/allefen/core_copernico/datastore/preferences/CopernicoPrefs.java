package com.allefen.core_copernico.datastore.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The live module's stored values; AndroidAnnotations generates CopernicoPrefs_ (one file for the
 * whole app).
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface CopernicoPrefs {

    /**
     * Each method names a stored String; AndroidAnnotations generates an accessor of the same name
     * in CopernicoPrefs_.
     */
    String race();

    String subscriptionId();

    /** The Twitter session as JSON. */
    String twitterSession();

    /** The athlete id the user signed up as, to follow at launch. */
    String launchInscription();
}
