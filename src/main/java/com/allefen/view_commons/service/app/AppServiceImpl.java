/*
 * Implements AppService by combining the app profile from AppRepository, race configuration from
 * CVRaceService and user state from AppUserService, then filling gaps with values from Android
 * resources. Race config lookups answer through onSuccess on both paths shown: errors become an
 * empty config with a resource-based default brand, and getRaceRaceHome, havePermission and
 * getRaceActionDescriptors all build on that. Asset lookups share a one-entry cache, lastAppAssets
 * and lastAppAssetsId, across calls on the same instance. Permission checks chain the config, the
 * logged user, the stored action binding and the carrier, and testPermission may block a thread
 * while it waits for a lead-status callback.
 */
package com.allefen.view_commons.service.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.ConnectionUtil;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_proxy.model.race.CVActionBinding;
import com.allefen.core_proxy.model.race.CVActionDescriptor;
import com.allefen.core_proxy.model.race.CVAppConfig;
import com.allefen.core_proxy.model.race.CVAppRaceResponse;
import com.allefen.core_proxy.model.race.CVBrand;
import com.allefen.core_proxy.model.race.CVRaceHome;
import com.allefen.core_proxy.service.race.CVRaceService;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.R;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_commons.model.AppProfile;
import com.allefen.view_commons.model.FeedbackReport;
import com.allefen.view_commons.model.ReportDeviceInfo;
import com.allefen.view_commons.repository.app.AppRepository;
import com.allefen.view_commons.service.AnalyticsService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppServiceImpl implements AppService {

    /**
     * Supplies the package name, the colour resources and the network operator; getDeviceInfo and
     * getAvailableRam use their own context argument instead.
     */
    private final Context context;
    private final AppRepository appRepository;
    private final AnalyticsService analyticsService;
    private final CVRaceService raceService;
    private final AppUserService appUserService;

    public AppServiceImpl(Context context, AppRepository appRepository, AnalyticsService analyticsService, CVRaceService raceService, AppUserService appUserService) {
        this.context = context;
        this.appRepository = appRepository;
        this.analyticsService = analyticsService;
        this.raceService = raceService;
        this.appUserService = appUserService;
    }

    /**
     * Compares two version strings as whole integers and returns -1, 0 or 1, like Integer.compare.
     * A null or unparseable first value counts as greater, and a null or unparseable second value
     * as smaller. So "12" vs "15" gives -1, while "1.2" vs "15" gives 1.
     */
    private int compareVersions(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        } else if (version1 == null) {
            return 1;
        } else if (version2 == null) {
            return -1;
        }

        int v1;
        try {
            v1 = Integer.parseInt(version1);
        } catch (Exception e) {
            return 1;
        }

        int v2;
        try {
            v2 = Integer.parseInt(version2);
        } catch (Exception e) {
            return -1;
        }

        return Integer.compare(v1, v2);
    }

    /**
     * Reports true only when the current version is strictly below the profile's min_version, e.g.
     * "12" against "15". A missing profile or min_version means not deprecated, and a non-integer
     * current version is never flagged.
     */
    @Override
    public void checkDeprecatedVersion(String version, DefaultCallback<Boolean> callback) {
        appRepository.getAppProfile(context.getPackageName(), new DefaultCallback<AppProfile>() {
            @Override
            public void onSuccess(AppProfile entity) {
                if (entity == null || entity.getMin_version() == null) {
                    callback.onSuccess(false);
                } else {
                    callback.onSuccess(compareVersions(version, entity.getMin_version()) == -1);
                }
            }

            @Override
            public void onFailure(String error, int statusCode) {
                callback.onFailure(error, statusCode);
            }
        });
    }

    @Override
    public void getAppProfile(DefaultCallback<AppProfile> callback) {
        appRepository.getAppProfile(context.getPackageName(), callback);
    }

    /**
     * On a valid race response, this passes its app_config on, with brands filled in by
     * fixDefaultBrand. A null, not-ok or config-less response, and a service failure, both fall
     * back to a fresh CVAppConfig whose brands hold only the resource default brand, if there is
     * one.
     */
    @Override
    public void getAppConfig(String race, String lang, DefaultCallback<CVAppConfig> callback) {
        raceService.getRace(race, lang, new DefaultCallback<CVAppRaceResponse>() {
            @Override
            public void onSuccess(CVAppRaceResponse entity) {
                if (entity == null || !entity.isOk(true) || entity.getData().getApp_config() == null) {
                    // Reuses the local onFailure below, so invalid responses take the same
                    // fallback as service errors.
                    onFailure(null, 0);
                } else {
                    // Brands are normalised before returning, so a config without brands still
                    // carries the resource default brand.
                    entity.getData().getApp_config().setBrands(fixDefaultBrand(entity.getData().getApp_config().getBrands()));
                    callback.onSuccess(entity.getData().getApp_config());
                }
            }

            @Override
            public void onFailure(String error, int statusCode) {
                CVAppConfig config = new CVAppConfig();
                config.setBrands(fixDefaultBrand(null));
                callback.onSuccess(config);
            }
        });
    }

    /**
     * Because getAppConfig turns errors into an empty config, a failure reaches the caller here
     * only when race_home is missing, and it then comes with a null error and status 0.
     */
    @Override
    public void getRaceRaceHome(String race, String lang, DefaultCallback<CVRaceHome> callback) {
        getAppConfig(race, lang, new DefaultCallback<CVAppConfig>() {
            @Override
            public void onSuccess(CVAppConfig entity) {
                if (entity == null || entity.getRace_home() == null) {
                    onFailure(null, 0);
                } else {
                    callback.onSuccess(entity.getRace_home());
                }
            }

            @Override
            public void onFailure(String error, int statusCode) {
                callback.onFailure(error, statusCode);
            }
        });
    }

    /**
     * One-entry cache for getRaceAppAssets: the last resolved assets, and a key made of their
     * race_id followed by lang. It lives on this instance and is replaced on every miss.
     */
    private AppAssets lastAppAssets = null;
    private String lastAppAssetsId = null;

    /**
     * Serves the cached assets when any requested slug plus lang equals the cached key; otherwise
     * it resolves them from the app profile and stores the result. Example: slugs {"a","b"} with
     * lang "en" hit a cache keyed "ben".
     */
    @Override
    public void getRaceAppAssets(String[] race, String lang, DefaultCallback<AppAssets> callback) {
        for (String raceSlug : race) {
            if (StringUtils.isEqual(raceSlug + lang, lastAppAssetsId)) {
                callback.onSuccess(lastAppAssets);
                return;
            }
        }
        getRaceAppAssetsAndMix(race, new DefaultCallback<AppAssets>() {
            @Override
            public void onSuccess(AppAssets entity) {
                lastAppAssets = entity;
                if (entity != null) {
                    lastAppAssetsId = entity.getRace_id() + lang;
                }
                callback.onSuccess(entity);
            }

            @Override
            public void onFailure(String error, int statusCode) {
                callback.onFailure(error, statusCode);
            }
        });
    }

    /**
     * Picks the profile's AppAssets whose race_id equals one of the slugs and passes it through
     * fixAppAssets. Callers therefore get an object with resource defaults for missing colours,
     * even when the profile is null or nothing matches.
     */
    private void getRaceAppAssetsAndMix(String[] race, DefaultCallback<AppAssets> callback) {
        appRepository.getAppProfile(context.getPackageName(), new DefaultCallback<AppProfile>() {
            @Override
            public void onSuccess(AppProfile entity) {
                AppAssets result = null;
                if (entity == null) {
                    result = new AppAssets();
                } else if (entity.getAppAssets() != null) {
                    for (AppAssets appAssets : entity.getAppAssets()) {
                        for (String raceSlug : race) {
                            if (StringUtils.isEqual(appAssets.getRace_id(), raceSlug)) {
                                result = appAssets;
                                // This break leaves only the slug loop, so a later profile entry
                                // that also matches replaces an earlier one.
                                break;
                            }
                        }
                    }
                }
                result = fixAppAssets(result);

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String error, int statusCode) {
                callback.onFailure(error, statusCode);
            }
        });
    }

    /**
     * Chooses a random key from the action-binding map, using the map's iteration order to turn a
     * uniform index into a key. E.g. with three keys, nextInt(3) returns 0, 1 or 2, and the loop
     * returns the key at that position. Returns null when the map is null or empty.
     */
    private String pickActionBinding(String savedActionBinding, CVAppConfig appConfig) {
        if (appConfig != null && appConfig.getAction_bindings() != null && appConfig.getAction_bindings().size() > 0) {
            int pickedPosition = new Random().nextInt(appConfig.getAction_bindings().size());

            int i = 0;
            for (String key : appConfig.getAction_bindings().keySet()) {
                if (pickedPosition == i++) {
                    return key;
                }
            }

            return appConfig.getAction_bindings().keySet().iterator().next();
        }

        return null;
    }

    /**
     * Decides by the descriptor's bind type whether this action applies. "leads" is true when the
     * user was not yet asked and lacks a required field or is not logged in. "carrier" is true
     * when the current carrier is not listed. "tpv" and any other bind give false.
     */
    private boolean testPermission(CVActionBinding actionBinding, CVActionDescriptor actionDescriptor, User user, String carrier) {
        // Skip if the user was already asked for leads
        if ("leads".equals(actionDescriptor.getBind())) {
            // Blocks the calling thread until askedForLeads calls back; if the callback runs
            // synchronously, the value is already set and no wait happens. A null answer is not
            // treated as asked.
            final FutureValue<Boolean> futureValue = new FutureValue<>();
            appUserService.askedForLeads((user == null ? "" : user.getEmail()), new UnifiedDefaultCallback<Boolean>() {
                @Override
                public void onResult(boolean success, Boolean entity, String error, int statusCode) {
                    futureValue.set(entity);
                }
            });
            if (Boolean.TRUE.equals(futureValue.waitForValue())) {
                return false;
            }

            // Leads are needed when a required user field is missing
            if (actionBinding.getLeads() != null) {
                if (user == null) {
                    return true;
                }

                for (int i = 0; i < actionBinding.getLeads().size(); i++) {
                    try {
                        // Turns a lead name into a getter, e.g. "phone" becomes getPhone(), which
                        // is invoked on User by reflection. A missing getter, a non-String result
                        // or an empty lead name throws and is swallowed, so that lead is skipped
                        // rather than counted as missing.
                        String propName = actionBinding.getLeads().get(i).substring(0, 1).toUpperCase() + actionBinding.getLeads().get(i).substring(1);
                        Method method = User.class.getMethod("get" + propName);
                        String methodValue = (String) method.invoke(user);
                        if (StringUtils.isEmpty(methodValue)) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            return false;
        }

        else if ("tpv".equals(actionDescriptor.getBind())) {
            return false;
        }

        // Check if needs to change carrier
        else if ("carrier".equals(actionDescriptor.getBind())) {
            boolean found = false;
            // The binding's carrier list is semicolon-separated and compared case-insensitively by
            // upper-casing both sides. E.g. "alpha;beta" matches an operator named "Beta", which
            // makes the result false. A missing list makes every carrier count as not found.
            String[] actions = actionBinding.getCarrier() == null ? new String[0] : actionBinding.getCarrier().split(";");

            if (carrier != null) {
                carrier = carrier.toUpperCase();
            }

            for (String action : actions) {
                if (StringUtils.isEqual(carrier, action.toUpperCase())) {
                    found = true;
                    break;
                }
            }

            return !found;
        }

        return false;
    }

    /**
     * Keeps a stored binding only if it is a key of appConfig's action_bindings map, which must be
     * non-null here. Otherwise it picks a random key, saves it for the user and logs the choice to
     * analytics, even when the pick is null.
     */
    private String ensureActionBinding(String actionBinding, CVAppConfig appConfig) {
        boolean pickBinding = StringUtils.isEmpty(actionBinding) || !appConfig.getAction_bindings().containsKey(actionBinding);
        if (pickBinding) {
            actionBinding = pickActionBinding(actionBinding, appConfig);

            // Save the new pick
            appUserService.actionBindingPicked(actionBinding, new EmptyDefaultCallback<>());

            // Record analytics
            analyticsService.leadModeChosen(context.getPackageName(), actionBinding);
        }

        return actionBinding;
    }

    /**
     * Returns the whole binding profile as soon as one descriptor with the requested target passes
     * testPermission, checked in list order, and skips null descriptors. It answers null when
     * there is no binding profile, no matching target or no passing test.
     */
    private void havePermission(String carrier, String action_target, String actionBinding, User user, CVAppConfig appConfig, DefaultCallback<CVActionBinding> callback) {
        // Re-check if the action binding is valid and pick one if not
        actionBinding = ensureActionBinding(actionBinding, appConfig);

        CVActionBinding actionBindingProfile = appConfig.getAction_bindings().get(actionBinding);
        if (actionBindingProfile != null && actionBindingProfile.getActions() != null) {
            for (int i = 0; i < actionBindingProfile.getActions().size(); i++) {
                CVActionDescriptor item = actionBindingProfile.getActions().get(i);
                if (item == null || !StringUtils.isEqual(item.getTarget(), action_target)) {
                    continue;
                }

                if (testPermission(actionBindingProfile, item, user, carrier)) {
                    callback.onSuccess(actionBindingProfile);
                    return;
                }
            }
        }

        callback.onSuccess(null);
    }

    /**
     * Chains four lookups: the app config (see getAppConfig), the logged user, which may be null
     * since the success flags are ignored, the stored action binding, and the network operator
     * name. It then hands them to the private overload. A config without action bindings answers
     * null before the binding is read.
     */
    @Override
    public void havePermission(String race, String lang, String action_target, DefaultCallback<CVActionBinding> callback) {
        // Get the app config
        getAppConfig(race, lang, new UnifiedDefaultCallback<CVAppConfig>() {
            @Override
            public void onResult(boolean success, CVAppConfig appConfig, String error, int statusCode) {
                appUserService.loggedUser(new UnifiedDefaultCallback<User>() {
                    @Override
                    public void onResult(boolean success, User user, String error, int statusCode) {
                        if (appConfig == null || appConfig.getAction_bindings() == null || appConfig.getAction_bindings().size() == 0) {
                            callback.onSuccess(null);
                        } else {
                            appUserService.actionBindingSelected(new EmptyDefaultCallback<String>() {
                                @Override
                                public void onSuccess(String actionBinding) {
                                    String carrier = ConnectionUtil.getNetworkOperatorName(context);
                                    havePermission(carrier, action_target, actionBinding, user, appConfig, callback);
                                }
                            });

                        }
                    }
                });
            }
        });
    }

    /**
     * Requires both the race id and the event id to match via StringUtils.isEqual; the fallback in
     * getRaceActionDescriptors passes null for both.
     */
    private boolean isGoodActionDescriptor(CVActionDescriptor actionDescriptor, String race, String eventId) {
        return actionDescriptor != null && (StringUtils.isEqual(actionDescriptor.getRaceId(), race) && StringUtils.isEqual(actionDescriptor.getEventId(), eventId));
    }

    private List<CVActionDescriptor> getRaceActionBindingsOfAppProfile(CVActionBinding actionBinding, String action_target, String race, String eventId) {
        List<CVActionDescriptor> result = new ArrayList<>();

        if (actionBinding != null && actionBinding.getActions() != null) {
            for (CVActionDescriptor actionDescriptor : actionBinding.getActions()) {
                if (actionDescriptor == null || !StringUtils.isEqual(actionDescriptor.getTarget(), action_target)) {
                    continue;
                }

                if (isGoodActionDescriptor(actionDescriptor, race, eventId)) {
                    result.add(actionDescriptor);
                }

            }
        }

        return result;
    }

    /**
     * Looks up the descriptors for the user's binding and target that are tied to this race and
     * event; when there are none, it retries with null ids to get the binding's generic
     * descriptors. Any exception, including one from a config without action bindings, is reported
     * as failure with a null error and status 0.
     */
    @Override
    public void getRaceActionDescriptors(String race, String eventId, String lang, String action_target, DefaultCallback<List<CVActionDescriptor>> callback) {
        getAppConfig(race, lang, new UnifiedDefaultCallback<CVAppConfig>() {
            @Override
            public void onResult(boolean success, CVAppConfig appConfig, String error, int statusCode) {
                if (!success || appConfig == null) {
                    callback.onFailure(error, statusCode);
                } else {
                    appUserService.actionBindingSelected(new EmptyDefaultCallback<String>() {
                        @Override
                        public void onSuccess(String actionBinding) {
                            try {
                                actionBinding = ensureActionBinding(actionBinding, appConfig);

                                CVActionBinding actionBindingPack = appConfig.getAction_bindings().get(actionBinding);

                                List<CVActionDescriptor> actions = getRaceActionBindingsOfAppProfile(actionBindingPack, action_target, race, eventId);

                                if (actions.size() == 0) {
                                    actions = getRaceActionBindingsOfAppProfile(appConfig.getAction_bindings().get(actionBinding), action_target, null, null);
                                }

                                callback.onSuccess(actions);
                            } catch (Exception ignored) {
                                callback.onFailure(null, 0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the report synchronously from the given context rather than the stored one. An
     * exception while gathering device info is reported as failure with a null error and status 0.
     */
    @Override
    public void getFeedbackReportSnapshot(Context context, DefaultCallback<FeedbackReport> callback) {
        FeedbackReport report = new FeedbackReport();

        try {
            report.setBundle(context.getPackageName());
            report.setDevice_info(getDeviceInfo(context));

            callback.onSuccess(report);
        } catch (Exception ignored) {
            callback.onFailure(null, 0);
        }
    }

    /**
     * Avoids repeating the brand when the model already starts with the manufacturer,
     * case-sensitively. Manufacturer "M" with model "M 7" gives "M 7"; with model "X1" it gives "M
     * X1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Formats free memory in MiB (bytes divided by 1048576) and as a percentage of the total. E.g.
     * availMem 2147483648 of totalMem 4294967296 gives "2048.0 Mb / 50.0%". The percentage stays
     * -1 if its computation throws.
     */
    private String getAvailableRam(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        double availableMegs = mi.availMem / 1048576.0;

        double percentAvail = -1;
        try {
            percentAvail = mi.availMem / (double) mi.totalMem * 100.0;
        } catch (Exception ignored) {
        }

        return availableMegs + " Mb / " + percentAvail + "%";
    }

    /**
     * Collects the OS level, device name, memory and disk figures, and the app version as
     * "versionName (code)", using the long version code from API 28 (P) on. If the package is not
     * found, the app version is left unset.
     */
    private ReportDeviceInfo getDeviceInfo(Context context) {
        ReportDeviceInfo deviceInfo = new ReportDeviceInfo();
        deviceInfo.setSystem_version("Android " + Build.VERSION.SDK_INT);
        deviceInfo.setDevice_name(getDeviceName());
        deviceInfo.setRam(getAvailableRam(context));
        deviceInfo.setFree_disk_space(getAvailableDisk());

        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                deviceInfo.setApp_version(pInfo.versionName + " (" + pInfo.getLongVersionCode() + ")");
            } else {
                deviceInfo.setApp_version(pInfo.versionName + " (" + pInfo.versionCode + ")");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    /**
     * Computes free space on the data partition in whole MiB, multiplying block count and block
     * size as longs before dividing. E.g. 1000000 blocks of 4096 bytes give 3906 Mb. Returns "N/A"
     * if the calculation throws.
     */
    private String getAvailableDisk() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        try {
            return (stat.getAvailableBlocksLong() * stat.getBlockSizeLong()) / (1024 * 1024) + " Mb";
        } catch (Exception ignored) {
        }

        return "N/A";
    }

    /**
     * Renders an ARGB int as "#" plus eight lowercase hex digits, left-padding with zeros because
     * toHexString drops them. 0x00123456 gives "#00123456", and 0xFF00FF00 gives "#ff00ff00".
     */
    @Override
    public String colorToString(int color) {
        String value = Integer.toHexString(color);
        StringBuilder strB;

        strB = new StringBuilder(value);
        while (strB.length() < 8) {
            strB.insert(0, "0");
        }

        return "#" + strB;
    }


    /**
     * Fills every empty colour field from app resources, working on appAssets.copy(), or on a new
     * object when the argument is null. fromResources is set when the primary, accent or main
     * colour is filled, but not for the grey and light shades.
     */
    private AppAssets fixAppAssets(AppAssets appAssets) {
        AppAssets result;
        if (appAssets == null) {
            result = new AppAssets();
        } else {
            result = appAssets.copy();
        }

        if (StringUtils.isEmpty(result.getPrimaryColor())) {
            result.setPrimaryColor(colorToString(ContextCompat.getColor(context, R.color.colorPrimary)));
            result.setFromResources(true);
        }

        if (StringUtils.isEmpty(result.getAccentColor())) {
            result.setAccentColor(colorToString(ContextCompat.getColor(context, R.color.colorAccent)));
            result.setFromResources(true);
        }

        // Dark mode is recomputed from the dark_mode resource whenever the main colour is empty,
        // even if a value was already set. It is true only when that resource is exactly opaque
        // black.
        if (result.isDark_mode() == null || StringUtils.isEmpty(result.getMainColor())) {
            result.setDark_mode(ContextCompat.getColor(context, R.color.dark_mode) == Color.BLACK);
        }

        // A predominant resource of 0 leaves the main colour empty, but still marks the assets as
        // coming from resources.
        if (StringUtils.isEmpty(result.getMainColor())) {
            int predominant = ContextCompat.getColor(context, R.color.predominant);
            result.setFromResources(true);
            if (predominant != 0) result.setMainColor(colorToString(predominant));
        }

        if (StringUtils.isEmpty(result.getDarkGreyColor())) {
            result.setDarkGreyColor(colorToString(ContextCompat.getColor(context, R.color.colorPrimaryDark)));
        }

        if (StringUtils.isEmpty(result.getDarkestGreyColor())) {
            result.setDarkestGreyColor(colorToString(ContextCompat.getColor(context, R.color.colorPrimaryDarkest)));
        }

        if (StringUtils.isEmpty(result.getLightColor())) {
            result.setLightColor(colorToString(ContextCompat.getColor(context, R.color.colorPrimaryLight)));
        }

        if (StringUtils.isEmpty(result.getLightestGreyColor())) {
            result.setLightestGreyColor(colorToString(ContextCompat.getColor(context, R.color.colorPrimaryLightest)));
        }

        return result;
    }

    /**
     * Returns the first brand whose location equals the requested one; failing that, with
     * fallbackDefault, the last brand with an empty location; otherwise null. Null locations are
     * rewritten to "" on the brand objects themselves. Example: locations ["", "es"] with "fr" and
     * fallback on give the "" brand.
     */
    @Override
    public CVBrand getBrand(List<CVBrand> brands, String location, boolean fallbackDefault) {
        CVBrand defaultBrand = null;

        if (brands != null) {
            for (CVBrand cvBrand : brands) {
                if (cvBrand == null) {
                    continue;
                }

                if (cvBrand.getLocation() == null) {
                    cvBrand.setLocation("");
                }
                if (fallbackDefault && "".equals(cvBrand.getLocation())) {
                    defaultBrand = cvBrand;
                }

                if (StringUtils.isEqual(location, cvBrand.getLocation())) {
                    return cvBrand;
                }
            }
        }

        return defaultBrand;
    }

    /**
     * Passes any non-null list through unchanged, even an empty one. For null, it builds a new
     * list holding at most one resource-based default brand, with an empty location and type
     * "brand:res".
     */
    private ArrayList<CVBrand> fixDefaultBrand(ArrayList<CVBrand> brands) {
        if (brands != null) {
            return brands;
        }

        brands = new ArrayList<>();

        if (getBrand(brands, "", true) != null) {
            return brands;
        }

        // A brand_bg colour of 0 adds no brand, which leaves an empty list.
        int backgroundColor = ContextCompat.getColor(context, R.color.brand_bg);
        if (backgroundColor != 0) {
            CVBrand brandPromotion = new CVBrand();
            // Unlike colorToString, this is upper-case and only pads to six digits. An opaque
            // 0xFF112233 prints as "#FF112233", while a colour with zero alpha prints only its six
            // RGB digits.
            brandPromotion.setBg_color(String.format("#%06X", backgroundColor));
            brandPromotion.setType_data("brand:res");
            brandPromotion.setLocation("");
            brands.add(brandPromotion);
        }

        return brands;
    }

    /**
     * One-shot handoff from a callback thread to a waiting thread; a null value counts as set.
     */
    private static class FutureValue<T> {
        private T value;
        private boolean isSet;
        private final Object lockObject = new Object();

        /**
         * Stores the value and sets the flag under the lock, then wakes any thread waiting in
         * waitForValue.
         */
        public void set(T value) {
            synchronized (this.lockObject) {
                this.value = value;
                this.isSet = true;
                this.lockObject.notifyAll();
            }
        }

        /**
         * Waits only when nothing has been set yet. An interrupt ends the wait and returns the
         * current value, which is null if set was never called.
         */
        public T waitForValue() {
            synchronized (this.lockObject) {
                if (!this.isSet) {
                    try {
                        this.lockObject.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            return value;
        }
    }
}
