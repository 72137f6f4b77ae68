/*
 * Turns a Playlist's id, name, current index, position, modes and items into one JSON object,
 * writes it as UTF-8 to an app-private file, and rebuilds a Playlist from such a file. Saving adds
 * the save time under "timestamp", and loading reads it back into the timestamp field. The state
 * field moves from PENDING to RUNNING, then to FINISHED or FAILED, and load checks it for
 * CANCELLED between reads. Most of the later methods are other names for load, getPlaylist and the
 * state checks.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to an app-private JSON file and loads it back, with the time it was saved. The
 * playlist manager may cancel it from another thread through its state.
 */
public class PlaylistStore {
    /**
     * Volatile, so a CANCELLED written on another thread is seen by the read loop in load.
     */
    volatile TaskState state = TaskState.PENDING;
    // When the loaded file was saved, in milliseconds
    long timestamp;
    /**
     * Set by the Playlist constructor or by a finished load; getPlaylist and save read it.
     */
    private JSONObject json;

    public PlaylistStore() {
        super();
    }

    public PlaylistStore(Playlist playlist) {
        super();
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.getItems()) {
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name()));
            }
            this.json = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                    .put("currentIndex", playlist.getCurrentIndex()).put("position", playlist.getPosition())
                    .put("playlistMode", playlist.getPlaylistMode().name()).put("repeatMode", playlist.getRepeatMode().name())
                    .put("items", items);
        } catch (JSONException e) {
            // Rethrown unchecked, so callers of this constructor handle no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads the file; a missing one throws FileNotFoundException.
     */
    public void load(Context context, String filename) throws IOException {
        this.state = TaskState.RUNNING;
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Ends when read returns -1 at end of stream, or when a cancel is seen; the check runs
            // once per 8192-byte chunk.
            for (int count = in.read(buffer); count > 0 && this.state != TaskState.CANCELLED; count = in.read(buffer)) {
                bytes.write(buffer, 0, count);
            }
            // A cancelled load returns with json and timestamp unchanged and the state left at
            // CANCELLED.
            if (this.state == TaskState.CANCELLED) {
                return;
            }
            this.json = new JSONObject(bytes.toString("UTF-8"));
            // A file without a "timestamp" key also throws JSONException and so counts as not a
            // playlist.
            this.timestamp = this.json.getLong("timestamp");
            this.state = TaskState.FINISHED;
        } catch (JSONException e) {
            this.state = TaskState.FAILED;
            // Bad JSON sets FAILED and reaches the caller as an IOException naming the file;
            // finally still closes the stream.
            throw new IOException("Not a playlist: " + filename, e);
        } finally {
            in.close();
        }
    }

    public Playlist getPlaylist(Context context) {
        try {
            JSONArray array = this.json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int index = 0; index < array.length(); ++index) {
                JSONObject item = array.getJSONObject(index);
                // A missing title or description becomes null, but a missing uri or type ends the
                // parse with FAILED and a null result.
                items.add(new AudioItem(item.getString("uri"), item.optString("title", null), item.optString("description", null),
                        MediaDescriptor.valueOf(item.getString("type"))));
            }
            return new Playlist(this.json.getString("id"), this.json.optString("name", null), items,
                    this.json.getInt("currentIndex"), this.json.getInt("position"),
                    PlaylistMode.valueOf(this.json.getString("playlistMode")), RepeatMode.valueOf(this.json.getString("repeatMode")));
        } catch (JSONException e) {
            this.state = TaskState.FAILED;
            return null;
        }
    }

    public void save(Context context, String filename) throws IOException {
        this.state = TaskState.RUNNING;
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            // The timestamp is put into json itself, so it stays in the object after the save.
            this.json.put("timestamp", System.currentTimeMillis());
            out.write(this.json.toString().getBytes("UTF-8"));
            this.state = TaskState.FINISHED;
        } catch (JSONException e) {
            this.state = TaskState.FAILED;
            throw new IOException(e);
        } finally {
            out.close();
        }
    }

    public boolean isPending() {
        return this.state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return this.state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return this.state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return this.state == TaskState.FAILED;
    }

    public boolean isFailed() {
        return hasFailed();
    }

    /**
     * Both isLoading and isSaving answer RUNNING, so neither tells a load from a save.
     */
    public boolean isLoading() {
        return isRunning();
    }

    public boolean isSaving() {
        return isRunning();
    }

    public Playlist createPlaylist(Context context) {
        return getPlaylist(context);
    }

    // The names Radio100116's and Radio100117's managers give load, the playlist read back and the
    // state checks.
    public void open(Context context, String filename) throws IOException {
        load(context, filename);
    }

    public Playlist read(Context context) {
        return getPlaylist(context);
    }

    public boolean hasError() {
        return hasFailed();
    }

    public boolean isActive() {
        return isRunning();
    }

    public boolean isPaused() {
        return isPending();
    }
}
