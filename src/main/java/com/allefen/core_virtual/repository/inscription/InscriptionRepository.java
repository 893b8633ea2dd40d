/*
 * Answers inscription lookups for a race from a cloud store and copies each answer into a disk
 * store through getBounced. It also reads and writes that disk copy directly. A request whose
 * fields all match a fixed phantom athlete skips the cloud and gets a one-item response built
 * locally. A cloud answer that is OK but carries no data is turned into null before it reaches the
 * disk store and the caller, so both see the same value.
 */
package com.allefen.core_virtual.repository.inscription;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_virtual.datastore.inscription.InscriptionDataStore;
import com.allefen.core_virtual.model.CVResult;
import com.allefen.core_virtual.model.inscription.CVGetStorageResponse;
import com.allefen.core_virtual.model.inscription.CVInscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InscriptionRepository implements IInscriptionRepository {

    private final InscriptionDataStore cloud;
    private final InscriptionDataStore disk;

    public InscriptionRepository(InscriptionDataStore cloud, InscriptionDataStore disk) {
        this.cloud = cloud;
        this.disk = disk;
    }

    @Override
    public void get(final String raceId, final HashMap<String, String> inscription_data, final DefaultCallback<CVGetStorageResponse<CVInscription>> callback) {

        // Inscriptions matching the phantom athlete are answered locally without calling the cloud
        if (validatePhantomAthlete(inscription_data)) {
            CVInscription cvInscription = new CVInscription(getPhantomAthleteHash());
            CVGetStorageResponse<CVInscription> response = getPhantomEntity(cvInscription);
            // The disk store gets the same response object the caller receives, so the stored copy
            // and the reported answer match.
            disk.getBounced(raceId, inscription_data, response);
            callback.onSuccess(response);
        } else {

            cloud.get(raceId, inscription_data, new DefaultCallback<CVGetStorageResponse<CVInscription>>() {
                @Override
                public void onSuccess(CVGetStorageResponse<CVInscription> entity) {
                    // An OK result with a null or empty list becomes null, so an empty answer is
                    // stored and reported as null rather than as an empty response; a non-OK
                    // result passes through unchanged.
                    if (entity != null && entity.getCVResult().isOk() && (entity.getData() == null || entity.getData().size() == 0))
                        entity = null;
                    disk.getBounced(raceId, inscription_data, entity);
                    callback.onSuccess(entity);
                }

                @Override
                public void onFailure(String errorMessage, int errorCode) {
                    // Cloud failures go straight to the caller and nothing is written to disk, so
                    // the earlier disk copy is kept.
                    callback.onFailure(errorMessage, errorCode);
                }
            });
        }
    }

    /**
     * Builds a one-item response with result code 1 and message "OK", in the same shape as a cloud
     * answer, so callers handle both paths alike.
     */
    private CVGetStorageResponse<CVInscription> getPhantomEntity(CVInscription cvInscription) {
        CVGetStorageResponse<CVInscription> response = new CVGetStorageResponse<>();
        ArrayList<CVInscription> data = new ArrayList<>();
        data.add(cvInscription);
        response.setData(data);
        CVResult result = new CVResult();
        result.setCode(1);
        result.setMessage("OK");
        response.setCVResult(result);
        return response;
    }

    /**
     * Returns true only when every key in the request exists in the phantom map with an equal
     * value, ignoring case; a missing key, a null on either side or a mismatch returns false at
     * once. An empty map skips the loop and counts as a match. Example: {"name":"USER"} matches,
     * while {"name":"user","club":"x"} does not.
     */
    private Boolean validatePhantomAthlete(HashMap<String, String> inscription_data) {
        HashMap<String, String> phantomAthlete = getPhantomAthleteHash();
        for (Map.Entry<String, String> current : inscription_data.entrySet()) {
            String key = current.getKey();
            String value = current.getValue();
            String expected = phantomAthlete.get(key);

            if (expected == null || value == null || !expected.toLowerCase().equals(value.toLowerCase()))
                return false;
        }
        return true;
    }

    /**
     * A new map is built on each call, so a change made to one copy (for example inside the
     * phantom CVInscription) never leaks into later comparisons.
     */
    private HashMap<String, String> getPhantomAthleteHash() {
        HashMap<String, String> phantomAthlete = new HashMap<>();
        phantomAthlete.put("name", "user");
        phantomAthlete.put("surname", "surname");
        phantomAthlete.put("gender", "male");
        phantomAthlete.put("document", "12345678Z");
        phantomAthlete.put("inscription_code", "12345678Z");
        phantomAthlete.put("club", "independent");
        phantomAthlete.put("birthdate", "1900-01-01");
        phantomAthlete.put("email", "a@a.com");
        phantomAthlete.put("phone", "987654321");
        phantomAthlete.put("chip", "12345678Z");
        phantomAthlete.put("dorsal", "12345678Z");
        phantomAthlete.put("event", "event");
        phantomAthlete.put("distance", "11223344");
        phantomAthlete.put("user_id", "12345678Z");
        phantomAthlete.put("id", "12345678Z");

        return phantomAthlete;
    }

    @Override
    public void getLocalInscription(String raceId, final DefaultCallback<CVInscription> callback) {

        // Reads the disk copy with an empty request map, so no request fields are passed to the
        // disk store.
        disk.get(raceId, new HashMap<>(), new DefaultCallback<CVGetStorageResponse<CVInscription>>() {
            @Override
            public void onSuccess(CVGetStorageResponse<CVInscription> entity) {
                // A null entity or null list is reported as a failure with a null message and code
                // 0, an empty list succeeds with null, and otherwise only the first inscription is
                // returned.
                if (entity != null && entity.getData() != null) {
                    callback.onSuccess(entity.getData().size() == 0 ? null : entity.getData().get(0));
                } else {
                    onFailure(null, 0);
                }
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                callback.onFailure(errorMessage, errorCode);
            }
        });
    }

    @Override
    public void putLocalInscription(String raceId, CVInscription inscription) {
        // A non-null inscription is wrapped in a one-item response with no result set, and null
        // request data is passed to getBounced.
        if (inscription != null) {
            CVGetStorageResponse<CVInscription> response = new CVGetStorageResponse<>();
            ArrayList<CVInscription> data = new ArrayList<>();
            data.add(inscription);
            response.setData(data);
            disk.getBounced(raceId, null, response);
        } else {
            // A null inscription writes a null response, the same value the cloud path stores for
            // an empty answer.
            disk.getBounced(raceId, null, null);
        }
    }
}
