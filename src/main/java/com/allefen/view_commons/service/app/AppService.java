/*
 * Declares the app services the view layer calls: version deprecation, the app profile, per-race
 * config, home and assets, action-binding permission and descriptor lookups, and a device feedback
 * snapshot. Results arrive through DefaultCallback, except for colorToString and getBrand, which
 * return directly.
 */
package com.allefen.view_commons.service.app;

import android.content.Context;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_proxy.model.race.CVActionBinding;
import com.allefen.core_proxy.model.race.CVActionDescriptor;
import com.allefen.core_proxy.model.race.CVAppConfig;
import com.allefen.core_proxy.model.race.CVBrand;
import com.allefen.core_proxy.model.race.CVRaceHome;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_commons.model.AppProfile;
import com.allefen.view_commons.model.FeedbackReport;

import java.util.List;

public interface AppService {

    void checkDeprecatedVersion(String version, DefaultCallback<Boolean> callback);

    void getAppProfile(DefaultCallback<AppProfile> callback);

    void getAppConfig(String race, String lang, DefaultCallback<CVAppConfig> callback);

    void getRaceRaceHome(String race, String lang, DefaultCallback<CVRaceHome> callback);

    void getRaceAppAssets(String[] race, String lang, DefaultCallback<AppAssets> callback);

    void havePermission(String race, String lang, String action_target, DefaultCallback<CVActionBinding> callback);

    void getRaceActionDescriptors(String race, String eventId, String lang, String action_target, DefaultCallback<List<CVActionDescriptor>> callback);

    void getFeedbackReportSnapshot(Context context, DefaultCallback<FeedbackReport> callback);

    String colorToString(int color);

    /**
     * language_location is matched against each brand's location; fallback lets a brand with an
     * empty location be returned when nothing matches.
     */
    CVBrand getBrand(List<CVBrand> brands, String language_location, boolean fallback);
}
