/*
 * Checks the app settings and assets services of a ViewCommonsApp against the server's canned
 * profiles and race configs: version deprecation, race colours and splash, app config, banners,
 * and the leads and carrier gates on actions. Each test gets a fresh CommonsEnv, with a new server
 * and newly injected services, and stops that server afterwards. Calls go through CommonsEnv.call,
 * which waits for the callback and fails the test on a failure answer; failure expects a failure
 * and yields its code. Two race slugs are used: one with a race config on the server and one
 * without.
 */
package com.allefen.view_commons;

import static com.allefen.view_commons.CommonsEnv.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_proxy.model.race.CVActionBinding;
import com.allefen.core_proxy.model.race.CVActionDescriptor;
import com.allefen.core_proxy.model.race.CVAppConfig;
import com.allefen.core_proxy.model.race.CVBrand;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_commons.view.ActivityActionBinding_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The app settings and assets services as ViewCommonsApp builds them, against the stand-in
 * server's profiles, race config and accounts APIs.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCommonsAppTest {

    private static final String RACE = "valencia-10k-2026";
    /**
     * A race whose profile lacks a race config; it reaches the resource fallbacks in several tests
     * below.
     */
    private static final String NO_CONFIG_RACE = "turia-half-2026";

    private Application app;
    private CommonsEnv env;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        env = new CommonsEnv(app);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        env.server.stop();
    }

    @Test
    public void versionIsDeprecatedOnlyBelowTheProfileMinimum() throws Exception {
        // The answers for 223, 224 and 225 are true, false and false, so a version equal to the
        // profile minimum is not deprecated.
        Boolean older = call(cb -> env.appService.checkDeprecatedVersion("223", cb));
        Boolean equal = call(cb -> env.appService.checkDeprecatedVersion("224", cb));
        Boolean newer = call(cb -> env.appService.checkDeprecatedVersion("225", cb));
        assertTrue(older);
        assertFalse(equal);
        assertFalse(newer);

        // another app whose profile sets no minimum, and one the profiles API does not know
        Boolean noMinimum = call(cb -> appServiceOf("com.allefen.demo").checkDeprecatedVersion("1", cb));
        assertFalse(noMinimum);
        // For a package the profiles API does not know, the call fails with code 404 instead of
        // answering false.
        assertEquals(404, CommonsEnv.<Boolean>failure(cb -> appServiceOf("com.allefen.unknown").checkDeprecatedVersion("1", cb)));
    }

    /**
     * Builds services for a context that reports another package name, so the profile lookup is
     * made for that package.
     */
    private AppService appServiceOf(String packageName) {
        return env.services(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        }).appService;
    }

    @Test
    public void raceAssetsComeFromTheProfileWithResourceColoursInTheGaps() throws Exception {
        // With an unknown slug first in the array, the answer still comes from the configured
        // race, and all its colours come from the server.
        AppAssets full = call(cb -> env.appService.getRaceAppAssets(new String[]{"other", RACE}, "en", cb));
        assertEquals("#ff0057b8", full.getPrimaryColor());
        assertEquals("#ff102a43", full.getMainColor());
        assertEquals(Boolean.TRUE, full.isDark_mode());
        assertFalse(full.isFromResources());
        // The splash URL is the profiles base, then the app's package, then /splash/, then the
        // race slug.
        assertEquals(env.server.baseUrl("profiles") + app.getPackageName() + "/splash/" + RACE, full.getSplash());
        Bitmap splash = call(cb -> env.assetsService.loadSplash(new String[]{RACE}, "en", cb));
        // The splash bitmap is the server's image for that race, 90 pixels wide.
        assertEquals(90, splash.getWidth());

        // The race without config gets colours from resources, which isFromResources reports as
        // true.
        AppAssets partial = call(cb -> env.appService.getRaceAppAssets(new String[]{NO_CONFIG_RACE}, "en", cb));
        assertEquals("#ff2e7d32", partial.getPrimaryColor());
        assertEquals("#ffff6f00", partial.getAccentColor());
        assertEquals("#ff263238", partial.getMainColor());
        assertEquals("#ffeceff1", partial.getLightestGreyColor());
        assertEquals(Boolean.TRUE, partial.isDark_mode());
        assertEquals(Boolean.TRUE, partial.getHide_statistics());
        assertTrue(partial.isFromResources());

        // one entry: the last race and language answer from the cache, others are read again
        AppAssets cached = call(cb -> env.appService.getRaceAppAssets(new String[]{NO_CONFIG_RACE}, "en", cb));
        AppAssets otherLanguage = call(cb -> env.appService.getRaceAppAssets(new String[]{NO_CONFIG_RACE}, "es", cb));
        AppAssets evicted = call(cb -> env.appService.getRaceAppAssets(new String[]{RACE}, "en", cb));
        assertSame(partial, cached);
        assertNotSame(partial, otherLanguage);
        assertNotSame(full, evicted);
    }

    @Test
    public void appConfigFallsBackToTheResourceBrand() throws Exception {
        // The configured race answers with its own two brands and two action bindings.
        CVAppConfig config = call(cb -> env.appService.getAppConfig(RACE, "en", cb));
        assertEquals(2, config.getBrands().size());
        assertEquals(2, config.getAction_bindings().size());

        // The race without config and a slug the server lacks give the same fallback: one brand
        // built from resources, no action bindings and an empty location.
        for (String race : new String[]{NO_CONFIG_RACE, "no-such-race"}) {
            CVAppConfig fallback = call(cb -> env.appService.getAppConfig(race, "en", cb));
            assertNull(fallback.getAction_bindings());
            assertEquals(1, fallback.getBrands().size());
            CVBrand brand = fallback.getBrands().get(0);
            assertEquals("brand:res", brand.getType_data());
            assertEquals("#FF1B2838", brand.getBg_color());
            assertEquals("", brand.getLocation());
        }
    }

    @Test
    public void bannerIsPickedByLocation() throws Exception {
        // The gallery tab has a brand with that exact location.
        CVBrand gallery = call(cb -> env.assetsService.getBanner(RACE, "en", "gallery", cb));
        // other tabs fall back to the brand without location, the live tab does not
        CVBrand ranking = call(cb -> env.assetsService.getBanner(RACE, "en", "ranking", cb));
        CVBrand liveTab = call(cb -> env.assetsService.getBanner(RACE, "en", "live_tab", cb));
        assertEquals("Photos", gallery.getTitle());
        assertEquals("Valencia 10K", ranking.getTitle());
        assertNull(liveTab);
    }

    @Test
    public void leadsGateStaysOpenOnceTheLeadsWereAsked() throws Exception {
        // Choosing the email mode first makes this a leads gate; EmptyDefaultCallback ignores the
        // answer.
        env.appUserService.actionBindingPicked("email", new EmptyDefaultCallback<>());
        // While the leads are still to be asked, the gate returns the binding, with email as its
        // first lead.
        CVActionBinding binding = call(cb -> env.appService.havePermission(RACE, "en", "upload_photo", cb));
        assertEquals("email", binding.getLeads().get(0));

        // the binding screen shows what it asks; continuing records that the leads were asked
        Intent intent = ActivityActionBinding_.intent(app).actionBinding(binding).raceSlug(RACE)
                .token("t").actionTarget("upload_photo").get();
        ActivityController<ActivityActionBinding_> screen = Robolectric.buildActivity(ActivityActionBinding_.class, intent).setup();
        // Tapping continue finishes the screen with RESULT_OK.
        screen.get().findViewById(R.id.continueButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertTrue(screen.get().isFinishing());

        // After continuing, the same question returns null, which is how the gate reports it is
        // open.
        CVActionBinding asked = call(cb -> env.appService.havePermission(RACE, "en", "upload_photo", cb));
        // no descriptor for that target, no race config
        CVActionBinding otherTarget = call(cb -> env.appService.havePermission(RACE, "en", "athlete_videorepetition", cb));
        CVActionBinding noConfig = call(cb -> env.appService.havePermission(NO_CONFIG_RACE, "en", "upload_photo", cb));
        assertNull(asked);
        assertNull(otherTarget);
        assertNull(noConfig);
    }

    @Test
    public void carrierGateOpensForOtherCarriersAndAFreshPickIsRecorded() throws Exception {
        // With no mode picked yet, asking the gate makes a pick that may or may not be the carrier
        // mode, so the assertions below accept either outcome.
        CVActionBinding binding = call(cb -> env.appService.havePermission(RACE, "en", "athlete_videorepetition", cb));
        String picked = call(cb -> env.appUserService.actionBindingSelected(cb));
        // That pick is reported to analytics exactly once, as lead:<mode>.
        assertEquals(List.of("lead:" + picked), env.events);
        assertEquals("carrier".equals(picked) ? "MOVISTAR;VODAFONE" : null, binding == null ? null : binding.getCarrier());

        // Forcing the carrier mode; the shadow's current operator name is not one of the listed
        // carriers, so the binding comes back.
        env.appUserService.actionBindingPicked("carrier", new EmptyDefaultCallback<>());
        CVActionBinding otherCarrier = call(cb -> env.appService.havePermission(RACE, "en", "athlete_videorepetition", cb));
        // A listed operator opens the gate, even though its letter case differs from the list.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Vodafone");
        CVActionBinding listedCarrier = call(cb -> env.appService.havePermission(RACE, "en", "athlete_videorepetition", cb));
        assertEquals("MOVISTAR;VODAFONE", otherCarrier.getCarrier());
        assertNull(listedCarrier);
        // The forced pick adds no analytics event; only the first pick was reported.
        assertEquals(1, env.events.size());
    }

    @Test
    public void actionDescriptorsOfTheRaceElseTheRacelessOnes() throws Exception {
        env.appUserService.actionBindingPicked("email", new EmptyDefaultCallback<>());
        // For the profile target, the race has a descriptor tied to its own id.
        List<CVActionDescriptor> profile = call(cb -> env.appService.getRaceActionDescriptors(RACE, null, "en", "profile", cb));
        assertEquals(1, profile.size());
        assertEquals(RACE, profile.get(0).getRaceId());

        // There is no race descriptor for upload_photo, so the raceless one, with a null raceId,
        // is returned.
        List<CVActionDescriptor> upload = call(cb -> env.appService.getRaceActionDescriptors(RACE, null, "en", "upload_photo", cb));
        assertEquals(1, upload.size());
        assertNull(upload.get(0).getRaceId());

        // An event the descriptors do not match yields an empty list, not a failure.
        List<CVActionDescriptor> otherEvent = call(cb -> env.appService.getRaceActionDescriptors(RACE, "10k", "en", "profile", cb));
        assertTrue(otherEvent.isEmpty());
        // a race without bindings cannot answer
        assertEquals(0, CommonsEnv.<List<CVActionDescriptor>>failure(cb -> env.appService.getRaceActionDescriptors(NO_CONFIG_RACE, null, "en", "profile", cb)));
    }
}
