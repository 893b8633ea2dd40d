/*
 * Starts a local server with profiles, proxy and results APIs, builds a ViewCommonsApp pointed at
 * it, and hands out the services that app injects into a screen. The constructor keeps one set of
 * services in public fields, while services builds a fresh app on each call, so a test can get
 * services for another context. Analytics calls from every app built here are appended as short
 * tags to events, in call order. call and failure wrap a callback-style service call, wait on the
 * main looper for its answer and return the entity or the failure code.
 */
package com.allefen.view_commons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.stubs.server.ProfileApi;
import com.allefen.stubs.server.ProxyApi;
import com.allefen.stubs.server.ResultsApi;
import com.allefen.stubs.server.StandInServer;
import com.allefen.view_commons.ioc.components.InjectableAppService;
import com.allefen.view_commons.ioc.components.InjectableAppUserService;
import com.allefen.view_commons.ioc.components.InjectableAssetsService;
import com.allefen.view_commons.service.AnalyticsService;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_commons.service.assets.AssetsService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The stand-in server and ViewCommonsApp built on it as App builds it; the services it hands to
 * a screen; and waiting for answers on the main looper.
 */
@SuppressWarnings("unchecked")
public class CommonsEnv {

    public final StandInServer server;
    /**
     * Shared by the analytics service of every app this env builds, including apps built later
     * through services().
     */
    public final List<String> events = new ArrayList<>();
    public AppService appService;
    public AssetsService assetsService;
    public AppUserService appUserService;

    public CommonsEnv(Context context) throws Exception {
        server = new StandInServer(0);
        server.api("profiles", new ProfileApi(server)).api("proxy", new ProxyApi(server))
                .api(ResultsApi.PREFIX, new ResultsApi(server)).start();
        // Builds the first app and copies its services into fields so tests can reach them
        // directly.
        Services services = services(context);
        appService = services.appService;
        assetsService = services.assetsService;
        appUserService = services.appUserService;
    }

    /** What a screen injected by a ViewCommonsApp built on the context gets. */
    public Services services(Context context) {
        Services services = new Services();
        // The component fills the holder through its three setter interfaces, as it would fill a
        // screen.
        build(context).getAppComponent().inject(services);
        return services;
    }

    /**
     * Points the core factory at the copernico and results prefixes and the proxy factory at the
     * proxy prefix, so every service call goes to this one server.
     */
    public ViewCommonsApp build(Context context) {
        return new ViewCommonsApp.Builder(context)
                .coreSportmaniacsFactory(new DefaultServiceFactory(context, server.baseUrl("copernico"), server.baseUrl(ResultsApi.PREFIX)))
                .coreProxyFactory(new CPServiceFactory(server.baseUrl("proxy"), "timepulse"))
                .analyticsService(new AnalyticsService() {
                    @Override
                    public void leadModeChosen(String appPackage, String actionBinding) {
                        events.add("lead:" + actionBinding);
                    }

                    @Override
                    public void eventPhotoTake() {
                        events.add("take");
                    }

                    @Override
                    public void eventPhotoUse() {
                        events.add("use");
                    }

                    @Override
                    public void eventPhotoUploadOK() {
                        events.add("uploadOK");
                    }

                    @Override
                    public void eventPhotoUploadKO() {
                        events.add("uploadKO");
                    }

                    @Override
                    public void eventPhotoCancel() {
                        events.add("cancel");
                    }
                })
                .baseProfileUrl(server.baseUrl("profiles"))
                .copernicoUrl(server.baseUrl("copernico"))
                .build();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Uses a wall-clock deadline because answers arrive from other threads: the loop idles the
        // main looper, where callbacks run, and sleeps so those threads can progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checks once more after the loop, so a condition that turns true right at the deadline
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts a call, waits for its answer and returns the entity (failing on a failure). */
    public static <T> T call(Consumer<DefaultCallback<T>> call) throws InterruptedException {
        // answer[0] is the success flag; answer[1] holds the entity on success or the code on
        // failure.
        Object[] answer = answer(call);
        assertTrue("failed: " + answer[1], (Boolean) answer[0]);
        // Unchecked cast: the entity was stored as Object by onSuccess.
        return (T) answer[1];
    }

    /** Starts a call that must fail and returns the failure code. */
    public static <T> int failure(Consumer<DefaultCallback<T>> call) throws InterruptedException {
        Object[] answer = answer(call);
        assertFalse((Boolean) answer[0]);
        // Unboxes the code that onFailure stored in answer[1].
        return (Integer) answer[1];
    }

    private static <T> Object[] answer(Consumer<DefaultCallback<T>> call) throws InterruptedException {
        Object[] answer = new Object[2];
        call.accept(new DefaultCallback<T>() {
            @Override
            public void onSuccess(T entity) {
                // The entity is stored before the flag because the wait ends as soon as the flag
                // is non-null.
                answer[1] = entity;
                answer[0] = true;
            }

            @Override
            public void onFailure(String message, int code) {
                // Same order as onSuccess: the code is in place before the flag that ends the
                // wait.
                answer[1] = code;
                answer[0] = false;
            }
        });
        // Blocks until either callback has run; a call that never answers fails with timed out
        // after 10 s.
        until(() -> answer[0] != null);
        return answer;
    }

    /**
     * Plays the part of a screen: it implements the three injectable interfaces so the component
     * can hand it each service through the setters.
     */
    public static class Services implements InjectableAppService, InjectableAssetsService, InjectableAppUserService {
        public AppService appService;
        public AssetsService assetsService;
        public AppUserService appUserService;

        @Override
        public void setAppService(AppService appService) {
            this.appService = appService;
        }

        @Override
        public void setAssetsService(AssetsService assetsService) {
            this.assetsService = assetsService;
        }

        @Override
        public void setAppUserService(AppUserService appUserService) {
            this.appUserService = appUserService;
        }
    }
}
