/*
 * Runs playlist load, expand and save requests as queued background work and reports each outcome
 * by broadcast. Callers start the service with an ACTION_* intent, and onHandleIntent handles the
 * intents one at a time on the worker thread. onStartCommand intercepts ACTION_CANCEL on the main
 * thread, so it can flag and cancel the running task at once. The last loaded or expanded playlist
 * is kept in a static field that later EXPAND and SAVE requests read, so those requests depend on
 * an earlier LOAD or setCurrentPlaylist. Every state change goes through updateStatus, which also
 * persists it so the static query methods can report progress from any context.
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

public class Radio100120_PlaylistManager extends IntentService {

	//
	// PUBLIC CONSTANTS
	//

	// Actions
	public static final String ACTION_LOAD = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.action.EXPAND";
	
	// Broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_SAVED"; 
	public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.ERROR"; 
	
	// Extras
	public static final String EXTRA_FILENAME = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID";
	
	// Duration
	public static final long TWENTY_FOUR_HOURS = 24*3600*1000;
	/**
	 * TWENTY_FOUR_HOURS is 24 * 3600 * 1000 = 86,400,000 ms, and this is the LOAD max age when the
	 * intent carries no EXTRA_MAX_AGE_MILLISECS.
	 */
	public static final long DEFAULT_MAX_AGE = TWENTY_FOUR_HOURS;
	
	//
	// PRIVATE MEMBERS
	//

	private static final String PREFS_NAME = "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager";
	/**
	 * Key under which updateStatus stores the status enum name and readStatus reads it back.
	 */
	private static final String PREFS_STATUS = "STATUS";

	/**
	 * Volatile because the worker thread assigns it during load and save while onStartCommand and
	 * onDestroy read it on the main thread.
	 */
	private volatile PlaylistStore _playlistStore;
	/**
	 * Kept in a field rather than a local so a cancel arriving on the main thread can reach the
	 * expander of the current EXPAND request.
	 */
	private volatile PlaylistExpander _playlistExpander;
	
	/**
	 * Static, so the playlist outlives a single service instance and is shared with callers
	 * through getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it, and EXPAND
	 * and SAVE read it.
	 */
	private static Playlist _currentPlaylist;
	
	/**
	 * Set only by an ACTION_CANCEL in onStartCommand. LOAD checks it after loading and EXPAND
	 * checks it before building, and each then reports a cancelled status.
	 */
	private volatile boolean _cancelled;

	/**
	 * In-memory copy of the last status passed to updateStatus; onDestroy reads it and the
	 * broadcasts copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
	
	//
	// CONSTRUCTOR
	//
	
    public Radio100120_PlaylistManager() 
    {
        super("Radio100120_PlaylistManager");
    }
    
    //
    // STATIC FUNCTIONS
    //

    static Playlist getCurrentPlaylist()
    {
    	return _currentPlaylist;
    }
    
    /**
     * Reads the persisted status rather than an instance field, so it works without a service
     * instance; returns UNKNOWN when nothing has been written yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains(PREFS_STATUS))
    	{
    		// The stored string must be a PlaylistStatus constant name because Enum.valueOf
    		// rejects anything else; updateStatus only writes status.name().
    		status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return status;
    }

    /**
     * True only when the persisted status is LOADING or EXPANDING; a finished, failed or cancelled
     * request has already replaced it.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);

    	if (status == PlaylistStatus.LOADING)
		{
			return true;
		}

		if (status == PlaylistStatus.EXPANDING)
		{
			return true;
		}

    	return false;
    }
    

    /**
     * True only for EXPANDING; after an expand with save the status moves on to SAVING, SAVED or
     * ERROR_SAVING.
     */
    static boolean isExpanding(final ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);

		if (status == PlaylistStatus.EXPANDING)
		{
			return true;
		}

    	return false;
    }

    /**
     * True only for SAVING or EXPANDING. An ACTION_SAVE request reports SAVING from its start,
     * before savePlaylist has checked the playlist and filename.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);

		if (status == PlaylistStatus.SAVING)
		{
			return true;
		}

		if (status == PlaylistStatus.EXPANDING)
		{
			return true;
		}

    	return false;
    }
    
    /**
     * Lets other code seed the playlist that EXPAND and SAVE operate on without running a LOAD
     * first.
     */
    static void setCurrentPlaylist(final Playlist playlist)
    {
    	_currentPlaylist = playlist;
    }
    
	@Override
	public void onCreate()
    {
    	super.onCreate();
    	
    }
    
    @Override
    public void onDestroy()
    {
    	// Single-pass loop, so the SAVING case can skip the store cancellation with break and
    	// still reach the expander check below.
    	do
    	{
    		// The store is not marked cancelled while a save is under way, but the expander below
    		// is still cancelled either way.
    		if (_status == PlaylistStatus.SAVING)
    		{
    			// Let saving finish cleanly
    			break;
    		}
    		
    		if (_playlistStore != null)
    		{
    			// Only a pending or running task is marked, so a finished store keeps its final
    			// state.
    			if (_playlistStore.isPending() || _playlistStore.isRunning())
    			{
	    			// Make everybody else listening to playlist store know we're cancelling
	    			_playlistStore.state = TaskState.CANCELLED;
    			}
    		}
    	} while (false);

    	do
    	{
    		if (_playlistExpander == null)
    		{
    			break;
    		}
    		
    		// Same rule as for the store: only an expander that has not finished is cancelled.
    		if (_playlistExpander.isPending() || _playlistExpander.isRunning())
    		{
	    		// Cancel the running expansion
	    		_playlistExpander.cancel();
    		}
    		
    	} while (false);

		super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        // A null intent is ignored without touching the status.
        if (intent == null)
        {
        	return;
        }
        
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) 
        {
        	// Set first so isLoadingOrExpanding reports true for the whole load, including the
        	// filename check below.
        	updateStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A maxAge of 0 or less turns off the staleness check in loadPlaylist.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
            if (filename == null || "".equals(filename))
            {
            	// Load failed
        		updateStatus(PlaylistStatus.ERROR_LOADING);
            	// broadcastError adds EXTRA_FILENAME only when it is non-null, so an empty name is
            	// still sent but a missing one is not.
            	broadcastError(filename,  null);
            	
            	return;
            }
            
            // Blocks this worker thread until the store returns. A cancel that arrives meanwhile
            // is seen through _cancelled or through the store's state, both checked next.
            Playlist playlist = loadPlaylist(filename, maxAge);
            
            // Cancellation outranks the result: a playlist that did load is discarded, and the
            // static field is not updated, when a cancel arrived during the load.
            if (_cancelled == true)
            {
            	// Load cancelled
            	updateStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(filename,  null);
            	
            	return;
            }

            if (_playlistStore != null && _playlistStore.isCancelled() == true)
            {
            	// Task has cancelled
            	updateStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(filename,  null);
            	
            	return;
            }

            // Checks the expander left by any earlier EXPAND in this service instance, so a
            // cancelled expander also ends this load as CANCELLED_LOADING.
            if (_playlistExpander != null && _playlistExpander.isCancelled() == true)
            {
            	// Task has cancelled
            	updateStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(filename,  null);
            	
            	return;
            }
            
            // On success the status stays FRESH as set by loadPlaylist, and no further
            // updateStatus call is made.
            if (playlist != null)
            {
            	if (playlist != null)
            	{
            		Intent broadcast = new Intent();
            		broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            		
            		// Before broadcasting, store the playlist
            		_currentPlaylist = playlist;

            		broadcast.putExtra(EXTRA_FILENAME, filename);
            		
            		// Receivers that call getCurrentPlaylist on this broadcast get the new
            		// playlist, because the static field was assigned first.
            		this.sendBroadcast(broadcast);
            	}
            }
            else
            {
            	// Broadcast not loaded. Set the filename as extra, so receivers know which file wasn't loaded
            	
        		Intent broadcast = new Intent();
        		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        		// EXTRA_STATUS tells receivers why nothing loaded, such as NOT_FOUND, STALE or
        		// ERROR_LOADING as left by loadPlaylist.
        		broadcast.putExtra(EXTRA_STATUS, _status.name());
        		broadcast.putExtra(EXTRA_FILENAME, filename);
        		
        		this.sendBroadcast(broadcast);
            }
            
        } 
        else if (ACTION_EXPAND.equals(action)) 
        {
        	updateStatus(PlaylistStatus.EXPANDING);
        	
        	String playlistId = null;
        	boolean saveExpandedPlaylist = false;
        	Playlist playlist = null;
        	// Read once into a local, so a setCurrentPlaylist call during expansion does not
        	// change the source partway through the build.
        	Playlist sourcePlaylist = _currentPlaylist;
        	
        	if (sourcePlaylist == null)
        	{
        		// Something went wrong. Current playlist should have been set.
        		
        		updateStatus(PlaylistStatus.ERROR_EXPANDING);
        		// playlistId is still null here, so this error broadcast carries only
        		// EXTRA_STATUS.
        		broadcastError(null, playlistId);
        		
        		return;
        	}
        	
        	playlistId = sourcePlaylist.getId();
        	String fileToSaveTo = null;
            
        	// Single-pass loop: each failure sets playlist to null and breaks out to the shared
        	// ERROR_EXPANDING report below.
        	do
            {
        		// Extract extras 
	            int filenamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            
	            fileToSaveTo = intent.getStringExtra(EXTRA_FILENAME);
	            // A null filename passes this test, so SAVE_AFTER_EXPANDING without EXTRA_FILENAME
	            // still calls savePlaylist, which then reports ERROR_SAVING; an empty name skips
	            // saving entirely.
	            if (!"".equals(fileToSaveTo) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
	            {
	            	saveExpandedPlaylist = true;
	            }
	            
	            // A cancel that arrived before this point ends the request before this request
	            // creates its expander.
	            if (_cancelled)
	            {
	            	// Expansion was cancelled
	            	updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            	broadcastError(null, sourcePlaylist.getId());
	            	return;
	            }
	            
	            if (sourcePlaylist == null)
	            {
	            	// Can't do anything with nothing
	            	playlist = null;

	            	break;
	            }

	            Resources resources = getResources();
	            if (resources == null)
	            {
	            	// This is bad
	            	playlist = null;

	            	break;
	            }
	            
	            // Stored in the field so onStartCommand and onDestroy can cancel this build while
	            // it runs.
	            _playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
	            if (_playlistExpander == null)
	            {
	            	// This is bad
	            	playlist = null;

	            	break;
	            }
	            // The four resource ids default to 0 when absent. Callers must pass ids of
	            // string-array resources, since getStringArray throws for an id it cannot resolve.
	            String[] filenames = resources.getStringArray(filenamesResId);
	            String[] titles = resources.getStringArray(titlesResId);
	            String[] descriptions = resources.getStringArray(descsResId);
	            String[] trackTypeStrings = resources.getStringArray(typesResId);
	            // Carries over the source's items, then its current index, position and mode
	            // through the three overloaded set calls, and appends tracks from the four
	            // resource arrays.
	            playlist = _playlistExpander
	            	.setItems(sourcePlaylist.getItems())
	            	.set(sourcePlaylist.getCurrentIndex())
	            	.set(sourcePlaylist.getPosition())
	            	.set(sourcePlaylist.getMode())
	            	.addTracks(filenames, titles, descriptions, trackTypeStrings)
	            	.build();
            } while (false);
            
            // Checked after the build, so an expander cancelled during the build discards its
            // result even if build returned a playlist.
            if (_playlistExpander != null && _playlistExpander.isCancelled() == true)
            {
            	// Task has cancelled
            	updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistId);
            	
            	return;
            }

            // EXPANDED is set before the broadcast and the optional save. Receivers reading the
            // persisted status may already see SAVING or later, because savePlaylist runs right
            // after sending.
            if (playlist != null)
            {
        		// Playlist expanded successfully

        		updateStatus(PlaylistStatus.EXPANDED);
            	if (playlist != null)
            	{
            		Intent broadcast = new Intent();
            		broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            		// Store playlist
            		_currentPlaylist = playlist;

            		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            		
            		this.sendBroadcast(broadcast);
            	}
            	
            	// The save runs synchronously on this worker thread, so the next queued intent
            	// waits for it.
            	if (saveExpandedPlaylist)
            	{
            		// This turns playlist saving into a side effect of expanding. Saving will change the status again
            		// having an effect as if we called savePlaylist from code here
            		savePlaylist(playlist, fileToSaveTo);
            	}
            }
            else
            {
        		// Reached when resources or the expander were unavailable or build returned null;
        		// playlistId is the source playlist's id.
        		updateStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistId);
            }
        } 
        else if (ACTION_SAVE.equals(action)) 
        {
        	// SAVING is reported before validation; if the playlist or filename is missing,
        	// savePlaylist replaces it with ERROR_SAVING.
        	updateStatus(PlaylistStatus.SAVING);
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever the static field holds: the last loaded, expanded or set playlist.
            savePlaylist(_currentPlaylist, filename);
        } 
        else if (ACTION_CANCEL.equals(action)) 
        {
        	// Cancelling is handled in onStartCommand
        	
        }
        
    }
    
    /**
     * IntentService calls this on the main thread as each intent arrives, before queuing it, so a
     * cancel takes effect while onHandleIntent is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if (intent != null)
    	{
    		String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) 
            {
            	// The flag is read later by onHandleIntent, while the store and expander are told
            	// directly so work already in progress can stop.
            	_cancelled = true;
	            if (_playlistStore != null)
	            {
	            	if (_playlistStore != null)
	    			{
	    				_playlistStore.state = TaskState.CANCELLED;
	    			}
	            }
	            if (_playlistExpander != null)
	            {
	            	_playlistExpander.cancel();
	            }
	            
	        	// Stopping the service also runs onDestroy, which repeats the cancellation for any
	        	// unfinished store or expander task.
	        	stopSelf();
            }
    	}
    	
    	// The cancel intent is still passed on and queued; onHandleIntent does nothing for
    	// ACTION_CANCEL.
    	return super.onStartCommand(intent, flags, startId);
    }

    //
    // PRIVATE FUNCTIONS
    //
    
    private void savePlaylist(Playlist playlist, final String filename)
    {
    	// Single-pass loop: validation failures and IOException break out to the ERROR_SAVING
    	// report after it, and success returns from inside.
    	do
    	{
	    	if (playlist == null)
	    	{
	    		// Can't do anything with nothing
	    		break;
	    	}
	    	if (filename == null || "".equals(filename))
	    	{
	    		// Nowhere to save to
	    		break;
	    	}
	    	// Set again here because the EXPAND path reaches this method with EXPANDED as the
	    	// current status.
	    	updateStatus(PlaylistStatus.SAVING);
	        // Kept in the field so onStartCommand can mark this store cancelled while it writes.
	        _playlistStore = new PlaylistStore(playlist);
	        if (_playlistStore == null)
	        {
	        	// This is bad
	        	return;
	        }
	        try
	        {
	        	// Only IOException is caught here, and it leads to ERROR_SAVING and an error
	        	// broadcast.
	        	_playlistStore.save(this, filename);
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	            
	            break;
	        }
	        // commit finishes before the broadcast is sent, so receivers that call readStatus see
	        // SAVED.
	        updateStatus(PlaylistStatus.SAVED);
        	Intent broadcast = new Intent();
    		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

    		broadcast.putExtra(EXTRA_FILENAME, filename);

    		sendBroadcast(broadcast);

	        return;

    	} while (false);

		// Error saving playlist
    	
		updateStatus(PlaylistStatus.ERROR_SAVING);
		// filename may be null or empty here; the filename extra is added only when it is
		// non-null.
		broadcastError(filename, null);
    }

    /**
     * Returns null for every outcome but a fresh load and leaves the reason in _status. A
     * failed store sets ERROR_LOADING; a cancelled one leaves the status unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
    	Playlist result = null;
    	do
    	{
	        // Each load creates a new store and publishes it in the field, so a cancel can mark it
	        // while the load runs.
	        _playlistStore = new PlaylistStore();
	        if (_playlistStore == null)
	        {
	        	// This is bad
	        	break;
	        }
	        try
	        {
	            // The time is taken before loading, so age is measured from the request rather
	            // than from when reading finished.
	            long now = System.currentTimeMillis();
	            _playlistStore.load(this, filename);
	            // A cancelled store leaves the status LOADING; onHandleIntent then reports
	            // CANCELLED_LOADING through its own store check.
	            if (_playlistStore.isCancelled() || _playlistStore.isFailed())
	            {
	            	// The load was cancelled or failed
	            	if (_playlistStore.isFailed()) updateStatus(PlaylistStatus.ERROR_LOADING);
	            	break;
	            }
	            
	            // Example: with the default maxAge of 86,400,000 ms, a file stamped 90,000,000 ms
	            // before now gives age 90,000,000 and is STALE, while one stamped 3,600,000 ms
	            // before now is accepted.
	            long age = now - _playlistStore.timestamp;
	            // A negative age, meaning a timestamp later than now, also counts as stale; a
	            // maxAge of 0 or less skips both tests.
	            if (maxAge > 0 && (age < 0 || age > maxAge))
	            {
	            	// Playlist is too old
	            	updateStatus(PlaylistStatus.STALE);
	            	break;
	            }
	            // If getPlaylist returns null, the status still becomes FRESH but onHandleIntent
	            // sends PLAYLIST_NOT_LOADED.
	            result = _playlistStore.getPlaylist(this);
	        }
	        catch (FileNotFoundException e)
	        {
	        	// File doesn't exist
	        	updateStatus(PlaylistStatus.NOT_FOUND);
	        	break;
	        }
	        catch (IOException e) 
	        {
	            e.printStackTrace();

	            // Something went wrong other than file not existing...
	            updateStatus(PlaylistStatus.ERROR_LOADING);
	            break;
	        }
	        
	        // Loaded file is fresh
        	updateStatus(PlaylistStatus.FRESH);
        	break;
    	} while(false);

    	return result;
    }
    
    private void updateStatus(final PlaylistStatus status)
    {
    	// The field is updated first, so onDestroy and broadcastError see the new status even when
    	// the preferences write is skipped.
    	_status = status;
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs == null)
    	{
    		return;
    	}
    	SharedPreferences.Editor editor = prefs.edit();
    	if (editor == null)
    	{
    		return;
    	}
    	editor.putString(PREFS_STATUS, status.name());
    	// commit writes synchronously, so readStatus in another component sees the value once this
    	// returns.
    	editor.commit();
    }

    /**
     * Callers update the status first, because EXTRA_STATUS is taken from _status at send time;
     * each cause extra is added only when non-null.
     */
    private void broadcastError(String causeFilename, String causePlaylistId)
    {
    	Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_STATUS, _status.name());
		
		if (causeFilename != null)
		{
			broadcast.putExtra(EXTRA_FILENAME, causeFilename);
		}
		
		if (causePlaylistId != null)
		{
			broadcast.putExtra(EXTRA_PLAYLIST_ID, causePlaylistId);
		}
		
		sendBroadcast(broadcast);
    }
    
}
