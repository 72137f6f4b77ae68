package com.mivorio.dev137436.app223351;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for managing {@link Playlist}s asynchronously,
 * for example, in the background.
 */
public class Radio100122_PlaylistManager extends IntentService {
    // IntentService can perform, e.g. ACTION_LOAD
    private static final String ACTION_LOAD = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.action.CANCEL";

    // Broadcast actions for result of async operation
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.ERROR";

    // Action supporting parameters
    protected static final String EXTRA_FILENAME = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME";
    protected static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    protected static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID";
    protected static final String EXTRA_STATUS = "com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS";
    protected static final String EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS";

    protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Each manager class has its own preferences file, so its persisted status is kept apart from
     * the other manager's.
     */
    private static final String PREFS_NAME = "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager";
    private static final String STATUS_PREF_NAME = "STATUS";
    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, one day. This is used when a load request carries no
     * EXTRA_MAX_AGE_MILLIS.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000l * 1; // Playlists older than 1 day are stale

    /**
     * Held in memory and mirrored to preferences by setStatus. It is volatile because
     * onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the worker
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore loader;
    private volatile PlaylistExpander expander;

    /**
     * Set only by a cancel request and never cleared, so later load and expand requests handled by
     * this instance end as cancelled.
     */
    private volatile boolean cancelled;

    // The current end-to-end Playlist during load, expand and save.
    private static Playlist currentPlaylist = null;
    /**
     * Static, so the playlist outlives a service instance and carries over from load to expand to
     * save.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Master loading of a {@link Playlist} from storage based on file path String
     *
     * @param currentPlaylistFilename The file path String identifying the playlist file.
     * @param maxAgeMillis After loading the playlist, we will only return it as loaded if it is
     *                     younger than this many milliseconds old (based on the timestamp from
     *                     {@link System#currentTimeMillis()} and the timestamp of the {@link PlaylistStore}).
     *                     If it is too old, then we will return null.
     * @return The {@link Playlist} after loading, or null if the playlist
     * cannot be loaded from storage.
     */
    private Playlist loadPlaylist(String currentPlaylistFilename, long maxAgeMillis) {
        Playlist returned = null;
        loader = new PlaylistStore();
        if (loader == null) return returned;

        try {
            // Taken before loading so the time spent reading the file does not count toward the
            // playlist's age.
            long currentSystemTimeMillisBeforeLoad = System.currentTimeMillis();

            loader.load(this, currentPlaylistFilename);

            // If loading was cancelled or failed, return null; a failure is an error.
            if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (loader.isCancelled() || loader.hasFailed()) return returned;

            // Example: now at 1,000,000 and a store timestamp of 900,000 give an age of 100,000
            // ms, which is fresh under the one-day default. A negative age, meaning a timestamp in
            // the future, is also stale. A maxAgeMillis of zero or less skips the age check
            // entirely.
            long currentPlaylistAge = currentSystemTimeMillisBeforeLoad - loader.timestamp;
            if (maxAgeMillis > 0 &&
                    (currentPlaylistAge < 0 || currentPlaylistAge > maxAgeMillis)) {
                returned = null;
                setStatus(PlaylistStatus.STALE);
            } else {
                // Return the loaded playlist.
                returned = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException fileNotFoundException) {
            // Must stay ahead of the IOException catch because FileNotFoundException is a subclass
            // of IOException.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return returned;
    }

    public Radio100122_PlaylistManager() {
        // IntentService gives this name to its worker thread.
        super("Radio100122_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left to finish, so a write is not cut off on destroy. An
        // expander is cancelled regardless.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isPending() || loader.isRunning())) loader.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }

    /**
     * Reads the persisted status, so it reflects the last step reached even after the service has
     * stopped. Returns UNKNOWN when nothing was stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF_NAME)) {
            // The stored value is an enum name, so renaming a PlaylistStatus constant makes
            // valueOf throw for values written earlier.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_PREF_NAME, status.name());
                // commit() writes synchronously, so the stored status is updated before the
                // broadcast that usually follows.
                editor.commit();
            }
        }
    }

    /**
     * A convenience method for saving a playlist without starting another intent.
     *
     * @param playlist A {@link Playlist} that has probably just been loaded or been expanded,
     *                 which is about to be saved.
     */
    private void savePlaylist(Playlist playlist, String currentPlaylistFilename) {
        // A null playlist or a null or empty filename skips saving and ends in ERROR_SAVING below.
        if (playlist != null && currentPlaylistFilename != null && ! "".equals(currentPlaylistFilename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistStore(playlist);
            if (loader == null) return;
            try {
                loader.save(this, currentPlaylistFilename);

                // SAVED is set only after save returns without an IOException.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, currentPlaylistFilename);
                sendBroadcast(intent);
                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        // Reached on invalid input or on a failed save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(currentPlaylistFilename, null);
    }

    /**
     * An error handler to broadcast the error message in approved manner.
     * <p/>
     * The extras in the intent will include an {@link #EXTRA_STATUS} which is the {@link PlaylistStatus#name()}
     * and an {@link #EXTRA_FILENAME} and/or {@link #EXTRA_PLAYLIST_ID} when they are not null.
     *
     * @param currentPlaylistFilename the name of the file from which a Playlist failed to load, if known
     * @param playlistId             the id of a Playlist which failed to expand/save, if known
     */
    private void broadcastError(String currentPlaylistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was set just before this call, so callers set the status first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (currentPlaylistFilename != null) {
            intent.putExtra(EXTRA_FILENAME, currentPlaylistFilename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Handle a request to load, expand, save, or cancel a Playlist.
     *
     * @param intent Intent containing request to load, expand, save, or cancel loading a Playlist
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename check so isLoadingOrExpanding reports true while this
                // request runs.
                setStatus(PlaylistStatus.LOADING);
                final String currentPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, PLAYLIST_MAX_AGE_MILLIS);
                if (currentPlaylistFilename == null || "".equals(currentPlaylistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(currentPlaylistFilename, null);
                } else {
                    final Playlist playlist = loadPlaylist(currentPlaylistFilename, maxAgeMillis);
                    // Cancellation wins over the result: a playlist that loaded while a cancel
                    // arrived is discarded.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(currentPlaylistFilename, null);
                    } else {
                        if (playlist == null) {
                            // Playlist failed loading (or was stale) so generate the appropriate broadcast
                            Intent intentForFailed = new Intent();
                            intentForFailed.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentForFailed.addCategory(Intent.CATEGORY_DEFAULT);
                            // Holds STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist. It stays
                            // LOADING if the store reported failure without throwing.
                            intentForFailed.putExtra(EXTRA_STATUS, status.name());
                            intentForFailed.putExtra(EXTRA_FILENAME, currentPlaylistFilename);
                            sendBroadcast(intentForFailed);
                        } else {
                            if (playlist != null) {
                                // Status was already set in loadPlaylist()
                                Intent intentForLoaded = new Intent();
                                intentForLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentForLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast so a receiver calling
                                // getCurrentPlaylist gets the loaded playlist.
                                setCurrentPlaylist(playlist);
                                intentForLoaded.putExtra(EXTRA_FILENAME, currentPlaylistFilename);
                                sendBroadcast(intentForLoaded);
                            }

                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist left by an earlier load or expand. With none, it
                // ends in ERROR_EXPANDING with no id.
                final Playlist playlist = Radio100122_PlaylistManager.getCurrentPlaylist();
                final String expandedPlaylistId;
                if (playlist != null) {
                    expandedPlaylistId = playlist.getId();
                    // All four array ids must be supplied. A missing extra yields 0, which is not
                    // a valid resource id.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String currentPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saves after expanding only when the flag is set and the filename is not
                    // empty.
                    final boolean savePlaylistAfterExpanding = ! "".equals(currentPlaylistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander =
                                        new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    // The four arrays are passed to setTracks in this same order:
                                    // files, titles, descriptions, track types.
                                    String[] filesArray = res.getStringArray(filesResId);
                                    String[] titlesArray = res.getStringArray(titlesResId);
                                    String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                    String[] trackTypesArray = res.getStringArray(trackTypesResId);
                                    expandedPlaylist =
                                            expander
                                                    .setDescription(playlist.getItems())
                                                    .setImage(playlist.getCurrentIndex())
                                                    .setCreator(playlist.getPosition())
                                                    .setInfo(playlist.getMode())
                                                    .setTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                                    .build();

                                }
                            }
                        }
                    }
                    // Now what we do depends on how we got to here and what's happened in the meantime from
                    // another thread.
                    if (expander != null && expander.isCancelled()) {
                        // A cancel from onStartCommand or onDestroy can land while build runs, so
                        // a cancelled expander overrides a built playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent intentForExpanded = new Intent();
                                intentForExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intentForExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Keep the expanded playlist instance in use for further interaction.
                                setCurrentPlaylist(expandedPlaylist);
                                intentForExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(intentForExpanded);
                            }
                            // Runs after the EXPANDED broadcast, so receivers see EXPANDED before
                            // SAVED or an error.
                            if (savePlaylistAfterExpanding) savePlaylist(expandedPlaylist, currentPlaylistFilename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, expandedPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With SAVING set, onDestroy leaves the store alone while the save runs.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Radio100122_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // already processed in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the request is queued, so a cancel takes
        // effect while the worker is still busy. The queued CANCEL request itself is then a no-op.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Try to cancel as soon as possible
            cancelled = true;
            if (loader != null) loader.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // Stops the service; onDestroy then applies its own cancellation.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
