/*
 * Checks the virtual inscription repository built by CVServiceFactories over a StandInServer
 * storage API. A cloud lookup by race and form fields is mirrored to a per-race local copy, which
 * getLocalInscription reads back. Answer records a callback's outcome, and await idles the
 * Robolectric main looper until that callback runs, for at most ten seconds.
 */
package com.allefen.core_virtual.repository.inscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_virtual.ioc.CVServiceFactories;
import com.allefen.core_virtual.model.inscription.CVGetStorageResponse;
import com.allefen.core_virtual.model.inscription.CVInscription;
import com.allefen.stubs.server.StandInServer;
import com.allefen.stubs.server.StorageApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InscriptionRepositoryTest {

    private static final String RACE = "virtual-5k-2026";

    private StandInServer server;
    private IInscriptionRepository repository;

    /** What a callback got: ok, entity, code. */
    private static class Answer<T> extends UnifiedDefaultCallback<T> {
        /**
         * done is set only by onResult, so await can tell no answer from a failed one.
         */
        boolean done, ok;
        T entity;
        int code;

        @Override
        public void onResult(boolean success, T result, String error, int code) {
            done = true;
            ok = success;
            entity = result;
            this.code = code;
        }

        Answer<T> await() {
            long deadline = System.nanoTime() + 10_000_000_000L;
            while (!done && System.nanoTime() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            assertTrue("answered", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        server.api("storage", new StorageApi(server)).start();
        repository = CVServiceFactories.build(RuntimeEnvironment.getApplication(), server, null).provideInscriptionRepository();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Arguments alternate key and value: fields("dorsal", "501") gives {dorsal=501}; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> fields(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    private Answer<CVGetStorageResponse<CVInscription>> lookUp(String race, HashMap<String, String> data) {
        Answer<CVGetStorageResponse<CVInscription>> answer = new Answer<>();
        repository.get(race, data, answer);
        return answer.await();
    }

    private Answer<CVInscription> local(String race) {
        Answer<CVInscription> answer = new Answer<>();
        repository.getLocalInscription(race, answer);
        return answer.await();
    }

    @Test
    public void inscriptionFoundInTheCloudIsMirroredToDisk() {
        // Before any lookup the local copy fails, with error code 0.
        assertEquals(0, local(RACE).code); // never looked up: failure
        assertTrue(!local(RACE).ok);

        // Document and dorsal match Ana in the cloud; the found entry is then readable locally
        // too.
        Answer<CVGetStorageResponse<CVInscription>> found = lookUp(RACE, fields("document", "11111111a", "dorsal", "501"));
        assertTrue(found.entity.getCVResult().isOk());
        assertEquals("Ana", found.entity.getData().get(0).get("name"));
        assertEquals("Ana", local(RACE).entity.get("name"));
    }

    @Test
    public void phantomIsAnsweredLocallyEmptyBecomesNullAndErrorsPassThrough() {
        // the phantom athlete never reaches the cloud: this race is unknown there
        Answer<CVGetStorageResponse<CVInscription>> phantom = lookUp("nowhere", fields("name", "USER", "dorsal", "12345678z"));
        assertTrue(phantom.ok && phantom.entity.getCVResult().isOk());
        assertEquals("independent", phantom.entity.getData().get(0).get("club"));
        assertEquals("user", local("nowhere").entity.get("name"));

        // A lookup with no match succeeds with null, and the local copy becomes null as well,
        // instead of failing as it did before any lookup.
        Answer<CVGetStorageResponse<CVInscription>> none = lookUp(RACE, fields("dorsal", "999"));
        assertTrue(none.ok);
        assertNull(none.entity);
        Answer<CVInscription> noneLocal = local(RACE);
        assertTrue(noneLocal.ok);
        assertNull(noneLocal.entity);

        // A normal lookup on the unknown race reaches the API, and its 404 comes back as the error
        // code.
        Answer<CVGetStorageResponse<CVInscription>> unknown = lookUp("nowhere", fields("dorsal", "501"));
        assertTrue(!unknown.ok);
        assertEquals(404, unknown.code);
    }
}
