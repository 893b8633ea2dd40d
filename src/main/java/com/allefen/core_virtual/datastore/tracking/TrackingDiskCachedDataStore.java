/*
 * Persists one track in progress and an archive of finished ones. addItem appends each point as a
 * JSON line to a file, and getAll reads them back and joins them to the header kept in
 * preferences; clearItems deletes the file to start afresh. Each archived entry lives under
 * ARCHIVE plus its id, and the list of ids is kept as a JSON array under ARCHIVE itself.
 */
package com.allefen.core_virtual.datastore.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_virtual.model.CVTrackingStatus;
import com.allefen.core_virtual.model.tracking.CVTrackItem;
import com.allefen.core_virtual.model.tracking.CVTrackList;
import com.allefen.core_virtual.model.tracking.CVTrackingPayload;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Header, status, payload and archive in SharedPreferences; the points appended one JSON line
 * each to a file, read back on demand (every instance sees the same track).
 */
public class TrackingDiskCachedDataStore implements TrackingDataStore {

    /**
     * ARCHIVE is both the key of the id list and the prefix of each entry's key, so id
     * 1700000000000 is stored under archive1700000000000.
     */
    private static final String INFO = "info";
    private static final String STATUS = "status";
    private static final String PAYLOAD = "payload";
    private static final String ARCHIVE = "archive";

    private final SharedPreferences prefs;
    private final File itemsFile;
    private final Gson gson = new Gson();

    public TrackingDiskCachedDataStore(Context context) {
        prefs = context.getSharedPreferences("cv_tracking", Context.MODE_PRIVATE);
        itemsFile = new File(context.getFilesDir(), "cv_track_items");
    }

    /**
     * One archive entry as it is stored in JSON; updateArchived may replace the payload, but the
     * GPX stays as archived.
     */
    private static class Archived {
        CVTrackingPayload payload;
        String gpx;
    }

    @Override
    public synchronized CVTrackList getAll() {
        ArrayList<CVTrackItem> items = new ArrayList<>();
        if (itemsFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(itemsFile))) {
                // Lines are read in append order, so points come back in the order addItem stored
                // them; on an IOException the points read so far are still returned.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    items.add(gson.fromJson(line, CVTrackItem.class));
                }
            } catch (IOException e) {
                Log.e("TrackingDataStore", "Error reading the track points", e);
            }
        }
        return getInfo().withItems(items);
    }

    @Override
    public CVTrackList getInfo() {
        // Defaults to an empty JSON object, so before any setInfo this returns a header with all
        // fields null rather than null.
        return gson.fromJson(prefs.getString(INFO, "{}"), CVTrackList.class);
    }

    @Override
    public void setInfo(CVTrackList info) {
        // Strips the points so that only the header goes to preferences.
        prefs.edit().putString(INFO, gson.toJson(info.withItems(null))).apply();
    }

    @Override
    public synchronized void addItem(CVTrackItem item) {
        // Append mode creates the file when it is missing, for instance after clearItems; a failed
        // write is logged and that point is lost.
        try (Writer writer = new FileWriter(itemsFile, true)) {
            writer.write(gson.toJson(item) + "\n");
        } catch (IOException e) {
            Log.e("TrackingDataStore", "Error storing a track point", e);
        }
    }

    @Override
    public synchronized void clearItems() {
        itemsFile.delete();
    }

    @Override
    public CVTrackingStatus getCurrentStatus() {
        String status = prefs.getString(STATUS, null);
        // valueOf throws IllegalArgumentException if the stored name matches no constant;
        // setCurrentStatus needs a non-null status.
        return status == null ? null : CVTrackingStatus.valueOf(status);
    }

    @Override
    public void setCurrentStatus(CVTrackingStatus status) {
        prefs.edit().putString(STATUS, status.name()).apply();
    }

    @Override
    public void setCurrentPayload(CVTrackingPayload payload) {
        prefs.edit().putString(PAYLOAD, gson.toJson(payload)).apply();
    }

    @Override
    public synchronized void archive(CVTrackingPayload payload, String gpx, DefaultCallback<Long> callback) {
        ArrayList<Long> ids = archivedIds();
        // An id is the current time in ms, bumped until unused: if 1700000000000 is taken, the
        // next archive gets 1700000000001.
        long id = System.currentTimeMillis();
        while (ids.contains(id)) {
            id++;
        }
        ids.add(id);
        Archived archived = new Archived();
        archived.payload = payload;
        archived.gpx = gpx;
        prefs.edit().putString(ARCHIVE, gson.toJson(ids)).putString(ARCHIVE + id, gson.toJson(archived)).apply();
        callback.onSuccess(id);
    }

    private ArrayList<Long> archivedIds() {
        return gson.fromJson(prefs.getString(ARCHIVE, "[]"), new TypeToken<ArrayList<Long>>() {}.getType());
    }

    @Override
    public synchronized void archivedList(DefaultCallback<ArrayList<Long>> callback) {
        callback.onSuccess(archivedIds());
    }

    @Override
    public synchronized void getArchived(long id, DefaultCallback<Pair<CVTrackingPayload, String>> callback) {
        // A missing entry gives null here, which is reported as a failure with a null message and
        // code 0.
        Archived archived = gson.fromJson(prefs.getString(ARCHIVE + id, null), Archived.class);
        if (archived == null) {
            callback.onFailure(null, 0);
        } else {
            callback.onSuccess(new Pair<>(archived.payload, archived.gpx));
        }
    }

    @Override
    public synchronized void updateArchived(long id, CVTrackingPayload payload, DefaultCallback<Boolean> callback) {
        Archived archived = gson.fromJson(prefs.getString(ARCHIVE + id, null), Archived.class);
        if (archived == null) {
            callback.onFailure(null, 0);
        } else {
            archived.payload = payload;
            prefs.edit().putString(ARCHIVE + id, gson.toJson(archived)).apply();
            callback.onSuccess(true);
        }
    }

    @Override
    public synchronized void removeArchived(long id, DefaultCallback<Boolean> callback) {
        ArrayList<Long> ids = archivedIds();
        // The long is boxed to Long, so this removes by value, not by index; an unknown id leaves
        // the list as it is and still succeeds.
        ids.remove(id);
        prefs.edit().putString(ARCHIVE, gson.toJson(ids)).remove(ARCHIVE + id).apply();
        callback.onSuccess(true);
    }
}
