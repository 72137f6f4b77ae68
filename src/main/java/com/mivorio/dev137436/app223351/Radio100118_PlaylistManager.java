/*
 * Runs playlist work on a background queue. A load request reads a stored playlist and keeps it
 * only if it is younger than a maximum age. An expand request builds a fuller playlist from the
 * in-memory current playlist plus four string-array resources. A save request writes the current
 * playlist to a named file. Intents are handled one at a time by onHandleIntent, while a cancel is
 * acted on at once in onStartCommand by flagging the running store or expander. Progress is
 * recorded through setStatus in both a field and private shared preferences, which the static
 * helpers read; results reach the app only as broadcasts and through the static currentPlaylist.
 */
package com.mivorio.dev137436.app223351;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio100118_PlaylistManager extends IntentService {

    // Actions handled by this service
    public static final String ACTION_LOAD   = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE   = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.action.CANCEL";

    // Parameters
    public static final String EXTRA_FILENAME                  = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME";
    /**
     * Age limit in milliseconds for a loaded playlist; when the extra is absent the load uses
     * 86400000 (24 hours), and zero or a negative value turns the age check off in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS         = "com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ids of the file, title, description and track-type string arrays that an expand
     * request turns into tracks; all four are passed together to addTracks.
     */
    public static final String EXTRA_FILES_RES_ID              = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID             = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID       = "com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID        = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean asking an expand request to save its result straight away to the file named by
     * EXTRA_FILENAME.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries PlaylistStatus.name() in error and not-loaded broadcasts so receivers can tell, for
     * example, NOT_FOUND from STALE.
     */
    public static final String EXTRA_STATUS                    = "com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS";
    /**
     * Carries the playlist id in expanded and error broadcasts.
     */
    public static final String EXTRA_PLAYLIST_ID               = "com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID";

    // Notifications to broadcast to the rest of the app
    public static final String BROADCAST_PLAYLIST_LOADED     = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED      = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED   = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR                 = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.ERROR";

    // Shared preferences holding the current status
    private static final String SHARED_PREFS_FILE = "com.mivorio.dev137436.app223351.Radio100118.PlaylistManager";
    /**
     * Key under which setStatus stores, and readStatus reads, the status enum name.
     */
    private static final String PREF_STATUS = "STATUS";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is still pending or running is marked cancelled, but not while status is
        // SAVING; savePlaylist sets SAVING before it creates its store, so a write in progress is
        // not flagged.
        if ((status != PlaylistStatus.SAVING) &&
                (playlistStore != null) &&
                (playlistStore.isPending() ||
                        playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if ((expander != null) &&
                (expander.isPending() ||
                        expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    public Radio100118_PlaylistManager() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super("Radio100118_PlaylistManager");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while
        // onHandleIntent is still busy on the worker thread instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // The fields are copied to locals because the worker thread may replace them at
                // any moment; the local keeps the null check and the call on the same object.
                PlaylistStore localStore = playlistStore;
                if (localStore != null) {
                    localStore.state = TaskState.CANCELLED;
                }
                PlaylistExpander localExpander = expander;
                if (localExpander != null) {
                    localExpander.cancel();
                }
                // stopSelf ends the service, so intents still waiting in the queue are not handled
                // and onDestroy repeats its own cancellation checks.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued; onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A missing or empty name is rejected before any store is created; the error
                // broadcast carries ERROR_LOADING and, when not null, the empty name.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Returns null for a missing, failed, stale or cancelled load, leaving the reason
                // in status.
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Report a cancellation if the task was cancelled while loading.
                if (cancelled ||
                        ((playlistStore != null) && (playlistStore.isCancelled())) ||
                        ((expander != null) && (expander.isCancelled()))
                        ) {
                    // Cancellation wins over a result: even a playlist that finished loading is
                    // dropped, and currentPlaylist keeps its old value.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        // Notify listeners that the playlist has been loaded.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the shared current playlist that later
                        // expand and save requests work on.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Notify listeners that the playlist DID NOT load.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // status is whatever loadPlaylist left, such as NOT_FOUND, STALE or
                    // ERROR_LOADING, so receivers learn why nothing was loaded.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                boolean saveAfterExpanding = false;
                String saveFilename = null;

                // Expansion works on whatever currentPlaylist holds, from an earlier load or a
                // setCurrentPlaylist call, so that must happen first.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist partialPlaylist = currentPlaylist;
                String feedUrl = null;
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                Playlist expandedPlaylist = null;

                if (partialPlaylist != null) {
                    // The partial playlist's id is kept so every later broadcast of this request
                    // can name it.
                    feedUrl = partialPlaylist.getId();
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    saveFilename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes the empty-string test, so with the flag set
                    // saveAfterExpanding can be true and savePlaylist then ends in ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(saveFilename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point ends the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, partialPlaylist.getId());
                        return;
                    } else if (partialPlaylist != null) {
                        // Read the track details from string-array resources.
                        Resources res = getResources();
                        if (res != null) {
                            // The expander goes into the field, not a local, so onStartCommand and
                            // onDestroy can cancel it while build runs.
                            expander = new PlaylistExpander(partialPlaylist.getId(), partialPlaylist.getName());
                            if (expander != null) {
                                // All four ids must be supplied: an absent extra yields 0, and
                                // getStringArray throws Resources.NotFoundException for an id that
                                // does not exist.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = expander.setTitle(partialPlaylist.getItems())
                                        .setAuthor(partialPlaylist.getCurrentIndex())
                                        .setDescription(partialPlaylist.getPosition())
                                        .setImageUrl(partialPlaylist.getMode())
                                        .addTracks(files,
                                                titles,
                                                descriptions,
                                                trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation is checked after build returns, so a cancel during the build
                    // discards any result it produced.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, feedUrl);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // Notify listeners that the expanded playlist has been created.
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces currentPlaylist, so a later save
                            // request writes the expanded form.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs on the same worker thread after the expanded broadcast and
                        // moves status on from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            // Save expanded playlist immediately
                            savePlaylist(expandedPlaylist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, feedUrl);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again and does its own check of the playlist and
                // filename.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;
        // The new store is kept in the field so a cancel from the main thread can reach it during
        // load.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is read before the load, so age is measured from when the request
                // started.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled load that did not fail leaves status at LOADING; onHandleIntent then
                // sees the cancelled store and reports CANCELLED_LOADING.
                if (playlistStore.isCancelled() ||
                        playlistStore.hasFailed()) {
                    // Nothing was loaded; a failed load is an error
                    if (playlistStore.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long age = now - playlistStore.timestamp;
                    // Example with the default limit 86400000: a timestamp 90000000 ms old gives
                    // STALE and no playlist, one 3600000 ms old gives FRESH; a timestamp after now
                    // makes age negative and also counts as STALE.
                    if ((maxAgeMillisecs > 0) &&
                            ((age < 0) ||
                                    (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = playlistStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e1) {
                // Caught before IOException because it is a subclass; a missing file is reported
                // as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String saveFilename) {
        // Null or empty arguments end the save before any store is made, with an ERROR_SAVING
        // broadcast.
        if ((playlist == null) ||
                (saveFilename == null) ||
                ("".equals(saveFilename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveFilename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The field now points at a store holding the playlist; because status is SAVING,
        // onDestroy leaves it alone.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore != null) {
            try {
                playlistStore.save(this, saveFilename);
                // SAVED is set only after save returns without an IOException.
                setStatus(PlaylistStatus.SAVED);

                // Notify listeners that the playlist has been saved.
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Radio100118_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, saveFilename);

                sendBroadcast(broadcastIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(saveFilename, null);
            }
        }
    }

    /**
     * commit writes synchronously on the worker thread, so the new value is stored before any
     * broadcast that follows and a receiver calling readStatus sees it.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so callers set the status first; filename and
     * playlist id are added only when not null.
     */
    private void broadcastError(String filename, String feedUrl) {
        // Notify listeners that an error occurred.
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Radio100118_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (feedUrl != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, feedUrl);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Lets other code supply the playlist an expand or save request works on; the field is static
     * and shared by every instance.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads what setStatus persisted, so code outside the service can check progress; with no
     * stored value it returns UNKNOWN, and a stored name matching no constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(PREF_STATUS))) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These checks reflect the last status committed, which stays in preferences after the service
     * stops.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    // Service state
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request in onStartCommand on the main thread and checked by the load
     * and expand paths on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Store of the most recent load or save, replaced by each loadPlaylist or savePlaylist call
     * and read by onStartCommand and onDestroy.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Assigned for each expand request and kept afterwards, so the cancellation check after a
     * later load also looks at it.
     */
    private volatile PlaylistExpander expander;

    /**
     * Static and not volatile: shared by all instances and read through getCurrentPlaylist.
     */
    static private Playlist currentPlaylist;
}
