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
public class Radio32161_PlaylistManager extends IntentService {
    // IntentService can perform, e.g. ACTION_LOAD
    private static final String ACTION_LOAD = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.action.CANCEL";

    // Broadcast actions for result of async operation
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.ERROR";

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
     * This preferences file belongs to this manager class only, so its status does not mix with
     * the other manager's.
     */
    private static final String PREFS_NAME = "com.mivorio.dev137436.app223351.Radio32161.PlaylistManager";
    private static final String STATUS_PREF_NAME = "STATUS";
    /**
     * One day: 24 × 60 × 60 × 1000 = 86400000 ms. This is the default age limit when a load
     * request omits EXTRA_MAX_AGE_MILLIS.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000l * 1; // Playlists older than 1 day are stale

    /**
     * Mirrored to preferences by setStatus. It is volatile because it is read on the main thread
     * in onDestroy and written on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore loader;
    private volatile PlaylistExpander expander;

    /**
     * Written by a cancel request and never reset, so any later load or expand in this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;

    // The current end-to-end Playlist during load, expand and save.
    private static Playlist currentPlaylist = null;
    /**
     * Static, so it survives between service instances and links load, expand and save.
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
            // Captured before loading, so slow file reads do not add to the measured age.
            long currentSystemTimeMillisBeforeLoad = System.currentTimeMillis();

            loader.load(this, currentPlaylistFilename);

            // If loading was cancelled or failed, return null; a failure is an error.
            if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (loader.isCancelled() || loader.hasFailed()) return returned;

            // Example: 1,000,000 now minus a store timestamp of 900,000 gives an age of 100,000
            // ms, which is fresh under the one-day default. A store timestamp later than now gives
            // a negative age, which counts as stale. A maxAgeMillis of zero or less disables the
            // check.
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
            // This catch must precede the IOException catch, since FileNotFoundException extends
            // IOException.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return returned;
    }

    public Radio32161_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio32161_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While SAVING, the store is not cancelled, so a save in progress can complete. A pending
        // or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING &&
                loader != null && (loader.isPending() || loader.isRunning())) loader.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }

    /**
     * Reads the stored status rather than an instance, so it works while the service is stopped.
     * Returns UNKNOWN if nothing was ever stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF_NAME)) {
            // Values are stored by enum name, so renaming a PlaylistStatus constant makes valueOf
            // throw on values already stored.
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
                // commit() is synchronous, so the status is on record before any broadcast that
                // follows.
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
        // Any of a null playlist, a null filename or an empty filename leads to ERROR_SAVING
        // below.
        if (playlist != null && currentPlaylistFilename != null && ! "".equals(currentPlaylistFilename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistStore(playlist);
            if (loader == null) return;
            try {
                loader.save(this, currentPlaylistFilename);

                // Reached only when save completed without an IOException.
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
        // Reached for invalid input and for an IOException during save.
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
        // Uses the current status, so every caller sets the status before broadcasting an error.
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
                // Set first so isLoadingOrExpanding reports true for the whole request, including
                // the filename check.
                setStatus(PlaylistStatus.LOADING);
                final String currentPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, PLAYLIST_MAX_AGE_MILLIS);
                if (currentPlaylistFilename == null || "".equals(currentPlaylistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(currentPlaylistFilename, null);
                } else {
                    final Playlist playlist = loadPlaylist(currentPlaylistFilename, maxAgeMillis);
                    // A cancel takes precedence: even a successfully loaded playlist is dropped
                    // here.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(currentPlaylistFilename, null);
                    } else {
                        if (playlist == null) {
                            // Playlist failed loading (or was stale) so generate the appropriate broadcast
                            Intent intentForFailed = new Intent();
                            intentForFailed.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentForFailed.addCategory(Intent.CATEGORY_DEFAULT);
                            // Holds STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or still
                            // LOADING when the store failed without throwing.
                            intentForFailed.putExtra(EXTRA_STATUS, status.name());
                            intentForFailed.putExtra(EXTRA_FILENAME, currentPlaylistFilename);
                            sendBroadcast(intentForFailed);
                        } else {
                            if (playlist != null) {
                                // Status was already set in loadPlaylist()
                                Intent intentForLoaded = new Intent();
                                intentForLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentForLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting so receivers reading getCurrentPlaylist
                                // see this playlist.
                                setCurrentPlaylist(playlist);
                                intentForLoaded.putExtra(EXTRA_FILENAME, currentPlaylistFilename);
                                sendBroadcast(intentForLoaded);
                            }

                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Needs a playlist from an earlier load or expand. Without one, it ends in
                // ERROR_EXPANDING and the error carries no id.
                final Playlist playlist = Radio32161_PlaylistManager.getCurrentPlaylist();
                final String expandedPlaylistId;
                if (playlist != null) {
                    expandedPlaylistId = playlist.getId();
                    // Callers must pass all four array ids. A missing extra becomes 0, which is
                    // not a valid resource id.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String currentPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs both the flag and a non-empty filename.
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
                                    // Order matters: setTracks receives files, titles,
                                    // descriptions and track types in this order.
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
                        // A cancel arriving during build from the main thread makes the result
                        // count as cancelled even if a playlist was built.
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
                            // Follows the EXPANDED broadcast, so SAVED or an error arrives after
                            // it.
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
                // SAVING tells onDestroy not to cancel the store during the save.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Radio32161_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // already processed in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled on the main thread before queuing, so cancelling does not wait behind the
        // running request. The queued CANCEL does nothing in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Try to cancel as soon as possible
            cancelled = true;
            if (loader != null) loader.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // Stops the service, and onDestroy applies its cancellation as well.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
