/*
 * Builds, once in the constructor, a java.lang.reflect.Proxy for each module's analytics
 * interface, and each getter hands out that same object on every call. All the proxies share the
 * handler shape in events(). Calls are routed by method name alone: getToken answers
 * AppFirebaseMessagingService.LAST_TOKEN, the Object methods keep identity semantics, and any
 * other method is only logged and returns null.
 */
package com.allefen.app_full.service;

import android.app.Application;
import android.util.Log;

import com.allefen.core_virtual.service.analytics.CVAnalyticsService;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The app's analytics: one object per module, each implementing that module's analytics
 * interface. Events go to the log under the module's tag; the push token asked for is the last
 * one Firebase handed in.
 */
public class AnalyticsService {

    private final com.allefen.view_live.service.analytics.AnalyticsService live;
    private final com.allefen.view_rankings.service.AnalyticsService rankings;
    private final com.allefen.view_commons.service.AnalyticsService commons;
    private final com.allefen.view_selector.service.AnalyticsService selector;
    private final com.allefen.view_virtual.service.AnalyticsService virtual;
    private final CVAnalyticsService coreVirtual;

    public AnalyticsService(Application application) {
        live = events(com.allefen.view_live.service.analytics.AnalyticsService.class, "live");
        rankings = events(com.allefen.view_rankings.service.AnalyticsService.class, "rankings");
        commons = events(com.allefen.view_commons.service.AnalyticsService.class, "commons");
        selector = events(com.allefen.view_selector.service.AnalyticsService.class, "selector");
        virtual = events(com.allefen.view_virtual.service.AnalyticsService.class, "virtual");
        coreVirtual = events(CVAnalyticsService.class, "core_virtual");
    }

    /** An object of the given analytics interface whose every event is logged. */
    private static <T> T events(Class<T> type, String module) {
        // There is one tag per module, for example "Analytics/rankings" for the rankings proxy, so
        // each module's calls can be filtered apart in the log.
        String tag = "Analytics/" + module;
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Matching is by name only, so any method called getToken answers the token whatever
            // its parameters. The field is read at each call, not when the proxy is built.
            switch (method.getName()) {
                case "getToken":
                    return AppFirebaseMessagingService.LAST_TOKEN;
                case "toString":
                    return tag;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    // Equality is identity, and args[0] is present because Object.equals takes one
                    // argument.
                    return proxy == args[0];
                default:
                    // A call with the arguments "a" and 3 logs "name[a, 3]", while a call with no
                    // arguments gets null args and logs the bare name. The null return only fits
                    // void and object return types; a primitive return type would make the proxy
                    // throw.
                    Log.d(tag, method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
            }
        }));
    }

    public com.allefen.view_live.service.analytics.AnalyticsService getLiveAnalytics() {
        return live;
    }

    public com.allefen.view_rankings.service.AnalyticsService getRankingAnalytics() {
        return rankings;
    }

    public com.allefen.view_commons.service.AnalyticsService getCommonsAnalytics() {
        return commons;
    }

    public com.allefen.view_selector.service.AnalyticsService getSelectorAnalytics() {
        return selector;
    }

    public com.allefen.view_virtual.service.AnalyticsService getVirtualAnalytics() {
        return virtual;
    }

    public CVAnalyticsService getCoreVirtualAnalytics() {
        return coreVirtual;
    }
}
