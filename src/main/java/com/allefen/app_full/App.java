/*
 * Builds the app's core service factories and feature modules at startup and hands the modules out
 * through getters. onCreate creates the health tracker and the analytics service, then calls
 * initViewAndCoreModules. That method fills in any empty endpoint with a BuildConfig default,
 * builds the five core factories, and then builds the six view modules from those factories. The
 * selector module gets this object as a collaborator, so updateBaseUrl reruns the same build with
 * new endpoints and replaces all eleven factory and module fields. onRaceGroupUpdate pushes a new
 * race group into the live module and the proxy factory in place.
 */
package com.allefen.app_full;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.allefen.app_full.service.AnalyticsService;
import com.allefen.core_chipvirtual.ioc.CCVServiceFactory;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.ioc.CCServiceFactory;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.core_sportmaniacs.ioc.CSServiceFactory;
import com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory;
import com.allefen.core_virtual.ioc.CVServiceFactory;
import com.allefen.view_chipvirtual.ViewChipVirtualApp;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_selector.ViewSelectorApp;
import com.allefen.view_selector.ioc.scope.BaseUrlUpgradeable;
import com.allefen.view_virtual.ViewVirtualApp;

public class App extends MultiDexApplication implements BaseUrlUpgradeable, ViewSelectorApp.OnUpdateListener {

    /**
     * The factories stay null until onCreate. Each updateBaseUrl call replaces them with new
     * instances rather than changing them, so a reference taken earlier, for example from
     * getCoreVirtualServiceModule, keeps pointing at the old object.
     */
    private CVServiceFactory coreVirtualServiceModule = null;
    private CCServiceFactory coreCopernicoFactory = null;
    private CSServiceFactory coreSportmaniacsFactory = null;
    private CCVServiceFactory coreChipVirtualServiceModule = null;
    private CPServiceFactory coreProxyFactory = null;
    private ViewLiveApp viewLiveApp;
    private ViewRankingsApp viewRankingsApp;
    private ViewSelectorApp viewSelectorApp;
    private ViewVirtualApp viewVirtualApp;
    private ViewChipVirtualApp viewChipVirtualApp;
    private ViewCommonsApp viewCommonsApp;
    /**
     * Created once in onCreate and never rebuilt; it must exist before any init method runs,
     * because each builder reads its own sub-analytics object from it.
     */
    private AnalyticsService analyticsService;
    private AppHealth appHealth;
    @Override
    public void onCreate() {
        super.onCreate();
        appHealth = new AppHealth(this);
        initAnalytics();
        // The nulls make initViewAndCoreModules use BASE_API, BASE_SOCKET and BASE_SPORTMANIACS,
        // while privacy_url stays null and goes as is to the live and virtual builders.
        initViewAndCoreModules(null,null,null,null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initViewVirtualApp(String privacy_url) {
        ViewVirtualApp.Builder builder = new ViewVirtualApp.Builder(this)
                .setCvServiceFactory(coreVirtualServiceModule)
                .setCoreCopernicoFactory(coreCopernicoFactory)
                .setCoreSMFactory(coreSportmaniacsFactory)
                .setCoreProxyFactory(coreProxyFactory)
                .setAnalyticsService(analyticsService.getVirtualAnalytics())
                .setPrivacyUrl(privacy_url);

        // Autologin is turned on only when both build-time credentials are non-empty; with the
        // empty values in BuildConfig this branch is skipped.
        if(!StringUtils.isEmpty(BuildConfig.COPERNICO_USER_LOGIN) && !StringUtils.isEmpty(BuildConfig.COPERNICO_USER_PASSWORD)){
            builder.enableAutologin(BuildConfig.COPERNICO_USER_LOGIN,BuildConfig.COPERNICO_USER_PASSWORD);
        }

        viewVirtualApp = builder.build();
    }

    private void initViewChipVirtualApp() {
        viewChipVirtualApp = new ViewChipVirtualApp(this,coreChipVirtualServiceModule);
    }

    private void initCoreVirtual(String storageApi, String virtualApi) {
        // Reads coreCopernicoFactory, so it has to run after initCoreCopernico; called any
        // earlier, it would receive null or a factory for the previous endpoints.
        coreVirtualServiceModule = new CVServiceFactory(this,storageApi, virtualApi, coreCopernicoFactory,analyticsService.getCoreVirtualAnalytics());
    }

    private void initCoreChipVirtual() {
        coreChipVirtualServiceModule = new CCVServiceFactory(this);
    }

    private void initAnalytics(){
        analyticsService = new AnalyticsService(this);
    }
    private void initViewLiveApp(String copernico_api, String privacy_url) {

        ViewLiveApp.Builder builder = new ViewLiveApp.Builder(this)
                .racesGroup(BuildConfig.RACES_GROUP)
                .urlCopernico(copernico_api)
                .coreCopernicoFactory(coreCopernicoFactory)
                .coreSportmaniacsFactory(coreSportmaniacsFactory)
                .analyticsService(analyticsService.getLiveAnalytics())
                .setPrivacyUrl(privacy_url);

        if(!StringUtils.isEmpty(BuildConfig.COPERNICO_USER_LOGIN) && !StringUtils.isEmpty(BuildConfig.COPERNICO_USER_PASSWORD)){
            builder.enableAutologin(BuildConfig.COPERNICO_USER_LOGIN,BuildConfig.COPERNICO_USER_PASSWORD);
            // When autologin is on, the live module's profile tab is hidden as well; the virtual
            // and rankings modules only get the credentials.
            builder.tabProfileVisible(false);
        }

        viewLiveApp = builder.build();
    }

    private void initViewRankingsApp(String sportmaniacs_api) {
        ViewRankingsApp.Builder builder = new ViewRankingsApp.Builder(this)
                .urlSportmaniacs(sportmaniacs_api)
                .analyticsService(analyticsService.getRankingAnalytics())
                .coreSportmaniacsFactory(coreSportmaniacsFactory)
                .coreCopernicoFactory(coreCopernicoFactory);
        if(!StringUtils.isEmpty(BuildConfig.COPERNICO_USER_LOGIN) && !StringUtils.isEmpty(BuildConfig.COPERNICO_USER_PASSWORD)){
            builder.enableAutologin(BuildConfig.COPERNICO_USER_LOGIN,BuildConfig.COPERNICO_USER_PASSWORD);
        }
        viewRankingsApp = builder.build();
    }

    private void initViewSelectorApp() {
        // Also reads coreVirtualServiceModule, so it has to follow initCoreVirtual. This
        // application, which implements BaseUrlUpgradeable and OnUpdateListener, is passed in next
        // to the context.
        viewSelectorApp = new ViewSelectorApp.Builder(this,this)
                .coreCopernicoModule(coreCopernicoFactory)
                .coreSportmaniacsModule(coreSportmaniacsFactory)
                .coreProxyModule(coreProxyFactory)
                .analyticsService(analyticsService.getSelectorAnalytics())
                .virtualServiceModule(coreVirtualServiceModule)
                .build();

    }

    private void initViewCommonsApp(String copernico_url) {
        viewCommonsApp = new ViewCommonsApp.Builder(this)
                .coreCopernicoFactory(coreCopernicoFactory)
                .coreSportmaniacsFactory(coreSportmaniacsFactory)
                .coreProxyFactory(coreProxyFactory)
                .analyticsService(analyticsService.getCommonsAnalytics())
                .baseProfileUrl(BuildConfig.BASE_APP_PROFILE)
                .copernicoUrl(copernico_url)
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super has attached the context and before onCreate, so the extra dex files
        // are installed before any module class is loaded.
        MultiDex.install(this);
    }

    public ViewLiveApp getViewLiveApp() {
        return viewLiveApp;
    }

    public ViewRankingsApp getViewRankingsApp() {
        return viewRankingsApp;
    }

    public ViewSelectorApp getViewSelectorApp() {
        return viewSelectorApp;
    }

    public ViewVirtualApp getViewVirtualApp() {
        return viewVirtualApp;
    }

    public ViewCommonsApp getViewCommonsApp() {
        return viewCommonsApp;
    }

    public ViewChipVirtualApp getViewChipVirtualApp() {
        return viewChipVirtualApp;
    }

    @Override
    public void updateBaseUrl(String copernico_api, String copernico_socket, String sportmaniacs_api, String privacy_url) {
        // An empty argument falls back to its default: for example, ("", null, S, null) builds
        // with BASE_API, BASE_SOCKET and S, and with no privacy URL.
        initViewAndCoreModules(copernico_api,copernico_socket,sportmaniacs_api, privacy_url);
    }

    public CVServiceFactory getCoreVirtualServiceModule() {
        return coreVirtualServiceModule;
    }

    private void initViewAndCoreModules(String copernico_api, String copernico_socket, String sportmaniacs_api, String privacy_url) {
        if(StringUtils.isEmpty(copernico_api)) {
            copernico_api = BuildConfig.BASE_API;
        }
        if(StringUtils.isEmpty(copernico_socket)) {
            copernico_socket = BuildConfig.BASE_SOCKET;
        }
        if(StringUtils.isEmpty(sportmaniacs_api)) {
            sportmaniacs_api = BuildConfig.BASE_SPORTMANIACS;
        }
        // The socket URL reaches only the Copernico factory; the virtual, storage and race-group
        // values always come from BuildConfig, never from the parameters.
        initCoreCopernico(copernico_api,copernico_socket,BuildConfig.BASE_VIRTUAL_API);
        // The sportmaniacs factory is given the Copernico API as well as its own, so both resolved
        // URLs have to be settled before this call.
        initCoreSportmaniacs(copernico_api,sportmaniacs_api);
        initCoreProxy(BuildConfig.BASE_VIRTUAL_API,BuildConfig.RACES_GROUP);
        initCoreVirtual(BuildConfig.BASE_STORAGE_API, BuildConfig.BASE_VIRTUAL_API);
        initCoreChipVirtual();



        // Views are built only after every core factory exists, because each builder reads the
        // factory fields as they are at this moment; moving a view above its core would give it
        // null or stale factories.
        initViewCommonsApp(copernico_api);
        initViewLiveApp(copernico_api, privacy_url);
        initViewRankingsApp(sportmaniacs_api);
        initViewSelectorApp();
        initViewVirtualApp(privacy_url);
        initViewChipVirtualApp();
    }

    private void initCoreProxy(String baseVirtualUrl, String raceGroups) {
        coreProxyFactory = new CPServiceFactory(baseVirtualUrl,raceGroups);
    }

    private void initCoreSportmaniacs(String api_copernico_url, String api_sportmaniacs_url) {
        coreSportmaniacsFactory = new DefaultServiceFactory(this,
                api_copernico_url,
                api_sportmaniacs_url);
    }

    private void initCoreCopernico(String copernico_api, String socket_api,String virtual_api) {
        coreCopernicoFactory = new com.allefen.core_copernico.ioc.DefaultServiceFactory(this, copernico_api, socket_api,virtual_api,BuildConfig.API_MULTIEVENT);
    }

    public AppHealth getAppHealth() {
        return appHealth;
    }

    @Override
    public void onUpdateAppUser(String user, String password) {
        // StringUtils.isEmpty decides the branch on the user alone, so an empty user disables
        // autologin whatever the password is. Each call creates a new Builder for every module and
        // keeps no reference to it.
        if(StringUtils.isEmpty(user)) {
            new ViewVirtualApp.Builder(this).disableAutologin();
            new ViewLiveApp.Builder(this).disableAutologin();
            new ViewRankingsApp.Builder(this).disableAutologin();
        }
        else {
            new ViewVirtualApp.Builder(this).enableAutologin(user,password);
            new ViewLiveApp.Builder(this).enableAutologin(user,password);
            new ViewRankingsApp.Builder(this).enableAutologin(user,password);
        }
    }

    @Override
    public void onRaceGroupUpdate(String newRaceGroup) {
        // No null check is done, so this relies on onCreate having built both objects. A later
        // updateBaseUrl rebuilds the proxy factory and the live module from
        // BuildConfig.RACES_GROUP, which replaces the group set here.
        viewLiveApp.updateRaceGroup(newRaceGroup);
        coreProxyFactory.updateRaceGroup(newRaceGroup);
    }

}
