package com.allefen.view_commons.ioc.components;

import com.allefen.view_commons.service.AnalyticsService;

/** A target of ViewCommonsApp's component that receives the AnalyticsService. */
public interface InjectableAnalyticsService {
    /**
     * Called from AppComponent.inject with the component's current analytics service.
     */
    void setAnalyticsService(AnalyticsService analyticsService);
}
