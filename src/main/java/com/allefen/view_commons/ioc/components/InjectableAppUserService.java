package com.allefen.view_commons.ioc.components;

import com.allefen.core_sportmaniacs.service.user.AppUserService;

/** A target of ViewCommonsApp's component that receives the AppUserService. */
public interface InjectableAppUserService {
    /**
     * Called from AppComponent.inject each time the target is injected.
     */
    void setAppUserService(AppUserService appUserService);
}
