/*
 * Resolves splash and banner assets by first asking AppService for race data. For the splash, it
 * either serves a bitmap from a weak in-memory map keyed by URL or downloads it with Glide. For
 * the banner, it picks a brand for a screen location from the app config. Every outcome, including
 * failures of the underlying lookups, reaches the caller only through the supplied callback.
 */
package com.allefen.view_commons.service.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_proxy.model.race.CVAppConfig;
import com.allefen.core_proxy.model.race.CVBrand;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_commons.service.app.AppService;

import java.util.WeakHashMap;

public class AssetsServiceImpl implements AssetsService {
    private final Context context;
    private final AppService appService;
    /**
     * Keyed by splash URL; because WeakHashMap holds its keys weakly, an entry can disappear once
     * its URL string is no longer strongly referenced elsewhere, so a URL loaded before may still
     * miss.
     */
    private WeakHashMap<String, Bitmap> imageCache = new WeakHashMap<>();

    public AssetsServiceImpl(Context context, AppService appService) {
        this.context = context;
        this.appService = appService;
    }

    @Override
    public void loadSplash(final String[] raceId, String lang, final DefaultCallback<Bitmap> callback) {
        appService.getRaceAppAssets(raceId, lang, new DefaultCallback<AppAssets>() {
            @Override
            public void onSuccess(AppAssets entity) {
                // A missing asset record or an empty splash URL is reported as failure with a null
                // message and code 0.
                // One lookup, so an entry cleared by the collector reads as not cached.
                Bitmap cached = entity == null ? null : imageCache.get(entity.getSplash());
                if (entity == null || StringUtils.isEmpty(entity.getSplash())) {
                    callback.onFailure(null, 0);
                } else if (cached != null) {
                    Log.d(AssetsServiceImpl.class.toString(), "FROM CACHE");
                    callback.onSuccess(cached);
                } else {
                    Log.d(AssetsServiceImpl.class.toString(), "NOT CACHED");
                    // Glide loads the URL asynchronously; submit() starts the request without a
                    // view target, so the listener below is the only way the result reaches the
                    // caller.
                    Glide.with(context)
                            .asBitmap()
                            .load(entity.getSplash())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    callback.onFailure(null, 0);
                                    // Returning false lets Glide continue its own failure
                                    // handling; the caller gets the same null/0 failure as for an
                                    // empty URL, without the Glide exception.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // Only successful downloads are stored, so a URL that failed
                                    // is tried again on the next call.
                                    imageCache.put(entity.getSplash(), resource);
                                    callback.onSuccess(resource);
                                    return false;
                                }
                            }).submit();
                }
            }

            @Override
            public void onFailure(String error, int code) {
                callback.onFailure(error, code);
            }
        });
    }

    @Override
    public void getBanner(String raceId, String lang, String location, DefaultCallback<CVBrand> callback) {
        // Any config failure, whatever its error text or HTTP code, collapses to a failure with
        // null and 0.
        appService.getAppConfig(raceId, lang, new UnifiedDefaultCallback<CVAppConfig>() {
            @Override
            public void onResult(boolean success, CVAppConfig result, String error, int httpCode) {
                if (success) {
                    // Hands the config to the private overload below, which does the brand
                    // selection.
                    AssetsServiceImpl.this.getBanner(result, location, callback);
                } else {
                    callback.onFailure(null, 0);
                }
            }
        });
    }

    private void getBanner(CVAppConfig entity, String location, DefaultCallback<CVBrand> callback) {
        if (entity == null) {
            callback.onFailure(null, 0);
        } else {
            // Every location except "live_tab" counts as tabbed: "live_tab" gives false, while any
            // other value, including null, gives true.
            boolean isTabbed = !"live_tab".equals(location);
            CVBrand brand = appService.getBrand(entity.getBrands(), location, isTabbed);
            // Whatever getBrand returns is passed on as success, so a success can carry a null
            // brand.
            callback.onSuccess(brand);
        }
    }
}
