package com.allefen.view_commons.ioc.components;

import com.allefen.core_proxy.service.race.CVRaceService;

/** A target of ViewCommonsApp's component that receives the race app-config service. */
public interface InjectableVirtualRaceService {
    /**
     * Called from AppComponent.inject each time the target is injected.
     */
    void setVirtualRaceService(CVRaceService raceService);
}
