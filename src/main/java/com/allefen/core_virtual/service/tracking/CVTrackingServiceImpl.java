package com.allefen.core_virtual.service.tracking;

/**
 * The app side of tracking, which drives {@link CVTrackingSubService} through its intent actions;
 * nothing of it is called yet.
 */
public class CVTrackingServiceImpl {
}
