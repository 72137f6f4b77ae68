/*
 * Loads, expands and saves a playlist on a background worker, one intent at a time, and announces
 * each result by broadcast. Every stage writes a PlaylistStatus to a field and to private shared
 * preferences, so static helpers like isSavingOrExpanding report progress without needing an
 * instance. The playlist being worked on is a static field: LOAD and EXPAND replace it and SAVE
 * writes it to a file, so EXPAND and SAVE rely on an earlier LOAD or setCurrentPlaylist. CANCEL is
 * handled immediately on the main thread, where it flags the instance and cancels the current
 * store and expander; the worker checks these once its load or expansion returns.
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

/**
 * onHandleIntent runs on one worker thread, one intent at a time, while onStartCommand and
 * onDestroy run on the main thread over the same fields; the instance fields are volatile for that
 * reason.
 */
public class Radio100117_PlaylistManager extends IntentService
{
// ***** static members

    static final String ACTION_PLAYLIST_MANAGER_LOAD = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.action.LOAD";
    /**
     * With no current playlist, EXPAND ends in ERROR_EXPANDING and an error broadcast that has no
     * file name and no id.
     */
    static final String ACTION_PLAYLIST_MANAGER_EXPAND = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.action.EXPAND";
    static final String ACTION_PLAYLIST_MANAGER_SAVE = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.action.SAVE";
    static final String ACTION_PLAYLIST_MANAGER_CANCEL = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.action.CANCEL";

    static final String BROADCAST_PLAYLIST_MANAGER_PLAYLIST_LOADED = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_MANAGER_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_MANAGER_PLAYLIST_SAVED = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent for every failure and cancellation; STATUS carries the status name, and FILENAME or
     * PLAYLIST_ID are included only when known.
     */
    static final String BROADCAST_PLAYLIST_MANAGER_ERROR = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager.broadcast.ERROR";

    static final String EXTRA_PLAYLIST_MANAGER_FILENAME = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_MANAGER_STATUS = "com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS";
    /**
     * Maximum age in milliseconds for the stored playlist; if absent, LOAD uses 86400000, that is
     * 24 hours.
     */
    static final String EXTRA_PLAYLIST_MANAGER_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS";

    static final String EXTRA_PLAYLIST_MANAGER_TITLES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_PLAYLIST_MANAGER_FILES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_PLAYLIST_MANAGER_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_MANAGER_PLAYLIST_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID";

    static final String EXTRA_PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file for the last status, written by setStatus and read by the static
     * readStatus, so the value survives the service instance.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.mivorio.dev137436.app223351.Radio100117.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS_PREFS_KEY = "STATUS";

    private static Playlist currentPlaylist = null;

// ***** object members

    private volatile PlaylistStore playlistStore;
    /**
     * Both the store and the expander are kept in fields so CANCEL and onDestroy, on the main
     * thread, can reach the running job; neither is cleared when a job finishes.
     */
    private volatile PlaylistExpander expander;

    /**
     * Written only by a CANCEL intent and never reset, so each later LOAD or EXPAND handled by
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status;

// ***** constructors/destructors

    public Radio100117_PlaylistManager()
    {
        super("Radio100117_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

// ***** static + access methods

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only if it opens without error and is within the age limit.
     * Otherwise it returns null with status NOT_FOUND, STALE or ERROR_LOADING, the last also
     * when open leaves the loader in error. A cancelled open returns null, and the status stays
     * as the caller set it.
     */
    private Playlist loadPlaylist(String fileName, long timeoutMillis)
    {
        Playlist result = null;
        // Each call makes a new store and puts it in the field, so a CANCEL arriving during open
        // marks this load's store rather than an earlier one.
        playlistStore = new PlaylistStore();
        if (null != playlistStore) {
            try {
                // The time is taken before open, so the age counts from the start of the load.
                // With the default limit, a timestamp 30 hours old gives age 108000000, more than
                // 86400000, so the result is STALE and null.
                long currentMillis = System.currentTimeMillis();
                playlistStore.open(this, fileName);
                if ( !(playlistStore.isCancelled() || playlistStore.hasError()) ) {
                    // maxAge <= 0 --> no limit
                    long age = currentMillis - playlistStore.timestamp;
                    // A negative age means the stored timestamp is in the future; when a positive
                    // limit applies it is treated as stale too.
                    if (0 < timeoutMillis && (0 > age || age > timeoutMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fex) {
                // ignore; status = NOT_FOUND; result = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                // ignore; status = ERROR_LOADING; result = null;
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // --------------------------------------------------

    static PlaylistStatus readStatus(ContextWrapper context) {

        // Starts at UNKNOWN, so a key never written reports UNKNOWN. The stored string is the enum
        // name that setStatus writes, which valueOf turns back into the constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            if (prefs.contains(PLAYLIST_MANAGER_STATUS_PREFS_KEY)) {
                String s = prefs.getString(PLAYLIST_MANAGER_STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(s);
            }
        }
        return status;
    }

    // --------------------------------------------------

    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }

    private void savePlaylist(Playlist list, String filename) {
        // A null list or a null or empty name jumps to the end: ERROR_SAVING plus an ERROR
        // broadcast that includes the name only when it is non-null.
        if ( (null != list) && (null != filename) && !("".equals(filename)) ) {
            // SAVING is stored before the store is created, so onDestroy, which does not cancel
            // the store while saving, lets this write finish.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(list);
            if (null == playlistStore) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // send broadcast intent
                Intent broadcast = new Intent();

                broadcast.setAction(BROADCAST_PLAYLIST_MANAGER_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_FILENAME, filename);

                sendBroadcast(broadcast);

                // The return keeps the success path away from the error steps below, which also
                // serve an IOException from save.
                return;
            } catch (IOException ex) {
                // ignore; fall through to error
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // --------------------------------------------------

    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(PLAYLIST_MANAGER_STATUS_PREFS_KEY, newStatus.name());
                // commit writes synchronously, so readStatus returns the new value as soon as this
                // call completes.
                editor.commit();
            }
        }
    }

    // --------------------------------------------------

    private void broadcastError(String filename, String playlistId)
    {
        // Callers set the status beforehand, since the STATUS extra is read from the field at this
        // point.
        Intent broadcast = new Intent();

        broadcast.setAction(BROADCAST_PLAYLIST_MANAGER_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_STATUS, status.name());

        if (null != filename) {
            broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_FILENAME, filename);
        }
        if (null != playlistId) {
            broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcast);
    }

    // **************************************************

    static boolean isExpanding(ContextWrapper context) {

        // These helpers use the stored status, not the field, so they work without a service
        // instance and keep reporting the last value after the service has stopped.
        return PlaylistStatus.EXPANDING == readStatus(context);
    }

    // --------------------------------------------------

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    // --------------------------------------------------

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

// ***** methods

    // --------------------------------------------------

    @Override
    public void onCreate() {

        super.onCreate();
    }

    // --------------------------------------------------

    @Override
    public void onDestroy()
    {
        // NOTE always executed on main thread

        // cancel loading unless the playlist is being saved
        if (PlaylistStatus.SAVING != status) {
            // onDestroy may run while the worker is still inside onHandleIntent. Putting the
            // store's state to CANCELLED matches what CANCEL does; the LOAD branch checks
            // playlistStore.isCancelled after loading.
            if (null != playlistStore) {
                if (playlistStore.isActive() || playlistStore.isPaused()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is cancelled regardless of status; if build is running, the EXPAND branch
        // sees isCancelled and reports CANCELLED_EXPANDING.
        if (null != expander) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    // --------------------------------------------------

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the worker thread. LOAD, EXPAND and SAVE each store a status before any work, so
        // the static readers see the job as under way.
        if (null != intent) {
            final String action = intent.getAction();
            Playlist playlist;
            String playlistId;
            int filesResId, titlesResId, descriptionsResId, trackTypesResId;
            String filename;
            boolean saveAfterExpanding;

            if (ACTION_PLAYLIST_MANAGER_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_PLAYLIST_MANAGER_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty name fails as ERROR_LOADING without creating a store, so
                // playlistStore keeps any earlier value.
                if ( (null != filename) && !("".equals(filename)) ) {
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Three signals count as cancelled: the instance flag, the store's state, and
                    // an expander left cancelled by an earlier EXPAND in this instance, because
                    // the expander field is not cleared between jobs.
                    if (cancelled || (null != playlistStore && playlistStore.isCancelled()) || (null != expander && expander.isCancelled())) { // job cancelled while loading playlist:
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (null != playlist) {


                        // send broadcast intent
                        if (null != playlist) {

                            Intent broadcast = new Intent();

                            broadcast.setAction(BROADCAST_PLAYLIST_MANAGER_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is assigned before sending, so a receiver that calls
                            // getCurrentPlaylist gets the new list.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_FILENAME, filename);

                            sendBroadcast(broadcast);

                        }
                    } else { // playlist == null

                        // send broadcast with status
                        Intent broadcast = new Intent();

                        broadcast.setAction(BROADCAST_PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // status here is what loadPlaylist left, for example STALE when the file
                        // was older than maxAgeMillis, or NOT_FOUND.
                        broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_STATUS, status.name());
                        broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_FILENAME, filename);

                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_PLAYLIST_MANAGER_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                playlist = currentPlaylist;
                if (null != playlist) {
                    // The id is captured now so the error broadcasts below can name the playlist
                    // even once playlist has become null.
                    playlistId              = playlist.getId();
                    filesResId              = intent.getIntExtra(EXTRA_PLAYLIST_MANAGER_FILES_RES_ID, 0);
                    titlesResId             = intent.getIntExtra(EXTRA_PLAYLIST_MANAGER_TITLES_RES_ID, 0);
                    descriptionsResId       = intent.getIntExtra(EXTRA_PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId         = intent.getIntExtra(EXTRA_PLAYLIST_MANAGER_TRACK_TYPES_RES_ID, 0);
                    filename                = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_FILENAME);
                    // An empty name disables saving; a null name still reads the flag, and
                    // savePlaylist then ends in ERROR_SAVING.
                    saveAfterExpanding      = ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resource is read, so a CANCEL received earlier in this
                    // instance ends the job immediately; the return skips the result checks below.
                    if (cancelled) { // job cancelled before expanding files list:
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (null != playlist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (null != expander) {
                                String[] filenames   = resources.getStringArray(filesResId);
                                String[] titles      = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes  = resources.getStringArray(trackTypesResId);

                                // The current index, position and mode are passed into the build
                                // so the new list keeps them; currentPlaylist changes only further
                                // down, after the cancellation check.
                                playlist = expander.withBase(playlist.getItems())
                                        .withOption(playlist.getCurrentIndex())
                                        .withOption(playlist.getPosition())
                                        .withOption(playlist.getMode())
                                        .withOption(filenames, titles, descriptions, trackTypes)
                                        .build();
                            } else { // expander == null:
                                playlist = null;    // should not have happened
                            }
                        } else { // resources = null:
                            playlist = null;    // should not have happened
                        }
                    }

                    // Cancellation during build takes precedence over whatever list build
                    // returned, so a cancelled result is never published.
                    if (null != expander && expander.isCancelled()) {

                        // CANCELLED_EXPANDING: expander != null && cancel = true

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (null != playlist) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // send broadcast intent
                        if (null != playlist) {

                            Intent broadcast = new Intent();

                            broadcast.setAction(BROADCAST_PLAYLIST_MANAGER_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(broadcast);
                        }
                        // Saving happens on the worker after EXPANDED has been broadcast, so
                        // receivers later get a separate SAVED or ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else { // playlist = null;
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else { // currentPlaylist = null:
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_PLAYLIST_MANAGER_SAVE.equals(action)) {
                // This branch ignores the cancelled flag, so a SAVE still runs after a CANCEL in
                // this instance.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_FILENAME));
            } else if (ACTION_PLAYLIST_MANAGER_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    // --------------------------------------------------

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread for each start, before the intent joins the queue, so CANCEL
        // takes effect at once instead of waiting behind the running job.
        if (null != intent) {
            if  (ACTION_PLAYLIST_MANAGER_CANCEL.equals(intent.getAction())) {
                // received at any time until stopSelf()...
                cancelled = true;
                if (null != playlistStore) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                // stopSelf requests that the service stop; onDestroy then performs its own
                // cancellation step.
                stopSelf();
            }
        }

        // The super call still queues the intent, CANCEL included, for onHandleIntent, which does
        // nothing with CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
