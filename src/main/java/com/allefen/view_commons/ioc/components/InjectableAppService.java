package com.allefen.view_commons.ioc.components;

import com.allefen.view_commons.service.app.AppService;

/** A target of ViewCommonsApp's component that receives the AppService. */
public interface InjectableAppService {
    /**
     * Called from AppComponent.inject each time the target is injected.
     */
    void setAppService(AppService appService);
}
