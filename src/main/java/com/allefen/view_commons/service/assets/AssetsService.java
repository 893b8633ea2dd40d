/*
 * Declares asynchronous lookups for a race's splash image and for a location-specific brand
 * banner, each answered through a DefaultCallback.
 */
package com.allefen.view_commons.service.assets;

import android.graphics.Bitmap;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_proxy.model.race.CVBrand;

public interface AssetsService {
    void loadSplash(String[] raceId, String lang, DefaultCallback<Bitmap> callbacks);

    void getBanner(String raceId, String lang, String location, DefaultCallback<CVBrand> cvBrandDefaultCallback);
}
