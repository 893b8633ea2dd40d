package com.allefen.view_virtual.service;

import com.allefen.core_virtual.service.analytics.CVAnalyticsService;

/**
 * Analytics of the virtual-race view module: the events of the virtual-race core it is built on.
 */
public interface AnalyticsService extends CVAnalyticsService {
}
