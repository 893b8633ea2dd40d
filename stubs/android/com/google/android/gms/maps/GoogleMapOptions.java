package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' map options: none are read.
 */
public class GoogleMapOptions {
}
