package com.allefen.core_proxy.model.race;

import java.io.Serializable;

/**
 * Home screen settings of a race app config; the app only passes it along.
 */
public class CVRaceHome implements Serializable {
}
