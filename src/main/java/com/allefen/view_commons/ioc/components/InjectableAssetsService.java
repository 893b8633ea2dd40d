package com.allefen.view_commons.ioc.components;

import com.allefen.view_commons.service.assets.AssetsService;

/** A target of ViewCommonsApp's component that receives the AssetsService. */
public interface InjectableAssetsService {
    /**
     * Called from AppComponent.inject each time the target is injected.
     */
    void setAssetsService(AssetsService assetsService);
}
