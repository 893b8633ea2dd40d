/*
 * Fetches a race through the race service that CPServiceFactory builds over a local StandInServer
 * serving the proxy API, and checks the parsed app config. getRace starts the call, then blocks
 * the test thread by idling the Robolectric main looper until the callback has stored success,
 * result and error code in the shared fields. The test then changes the factory's race group and
 * expects the same race to be refused with 404.
 */
package com.allefen.core_proxy.service.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_proxy.ioc.CPServiceFactory;
import com.allefen.core_proxy.model.race.CVAppConfig;
import com.allefen.core_proxy.model.race.CVAppRaceResponse;
import com.allefen.stubs.server.ProxyApi;
import com.allefen.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CVRaceServiceTest {

    private StandInServer server;
    private CPServiceFactory factory;
    private boolean ok;
    private CVAppRaceResponse response;
    private int code;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        server.api("proxy", new ProxyApi(server)).start();
        factory = new CPServiceFactory(server.baseUrl("proxy"), "timepulse");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void getRace(String race) {
        // -2 means no answer yet; the loop below stops once the callback overwrites code, or after
        // 10 s (10_000_000_000 ns).
        code = -2;
        factory.provideRaceService().getRace(race, "en", new UnifiedDefaultCallback<CVAppRaceResponse>() {
            @Override
            public void onResult(boolean success, CVAppRaceResponse result, String error, int errorCode) {
                ok = success;
                response = result;
                code = errorCode;
            }
        });
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (code == -2 && System.nanoTime() < deadline) {
            // Idling runs tasks queued on the main looper, so a callback posted there can run
            // while this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void raceAppConfigOfTheRaceGroup() {
        getRace("valencia-10k-2026");
        assertTrue(ok && response.isOk(true));
        assertTrue(response.getData().getRace().getValidatePhotos());
        CVAppConfig config = response.getData().getApp_config();
        assertEquals("gallery", config.getBrands().get(1).getLocation());
        assertEquals("MOVISTAR;VODAFONE", config.getAction_bindings().get("carrier").getCarrier());
        assertEquals("valencia-10k-2026", config.getAction_bindings().get("email").getActions().get(1).getRaceId());

        // The group given to the factory decides which races resolve: under other-group the same
        // slug comes back as a failure with 404.
        factory.updateRaceGroup("other-group");
        getRace("valencia-10k-2026");
        assertTrue(!ok);
        assertEquals(404, code);
    }
}
