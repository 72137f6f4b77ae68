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
 * This service is used to start playlist-related tasks like loading, saving
 * and expanding (merging with resource arrays) saved playlists. The results from the 
 * requests are returned using broadcasts. The current status is also stored in the
 * service's SharedPreferences and can be queried with the static helper methods.
 */
public class Radio100113_PlaylistManager extends IntentService {
	/**
	 * This is static so the playlist outlives each service instance and can be read by the static
	 * helpers. An IntentService stops itself once its queue is empty.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
	 * onHandleIntent runs on the IntentService worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	
	/**
	 * Helper method to access the current playlist.
	 * @return the current playlist or null if it hasn't been loaded
	 */
	static Playlist getCurrentPlaylist() {
		return(currentPlaylist);
	}
	
	/**
	 * Helper method to get the status of the most recent request
	 * @param context
	 * @return the stored status, or UNKNOWN if none is stored
	 */
 	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// This preference file name must match the one used in setStatus.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			// A stored name that is not a PlaylistStatus constant makes valueOf throw.
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
		}
		
		return(result);
	}

 	/**
 	 * Sets the current playlist.
 	 * @param playlist
 	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Radio100113_PlaylistManager() {
		// This string names the worker thread.
		super("Radio100113_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	

	/**
	 * If the service is being killed while a request is in progress, attempt to
	 * cancel the loader or expander. Note that once a SAVE operation
	 * is in progress, the loader isn't cancelled.
	 */
	@Override
	public void onDestroy() {
		// The instance status field is checked here, not the stored preference. A save in progress
		// is left to finish.
		if (status != PlaylistStatus.SAVING && this.loader != null 
				&& (this.loader.isPending() || this.loader.isRunning()) ) {
			this.loader.state = TaskState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Loads a playlist from the given file.
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return the playlist that has been loaded (null if there's a problem or it is stale)
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;

		this.loader = new PlaylistStore();
		if (this.loader != null) {
			try {
				// The time is captured before loading, so the time spent reading the file is not
				// counted toward its age.
				long currentTime = System.currentTimeMillis();
				
				this.loader.load(this, filename);
				
				if (this.loader.isCancelled() || this.loader.hasFailed()) {
					// cancelled, don't handle anything; a failed load is an error
					if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long fileAge = currentTime - loader.timestamp;
					
					// Example: maxAge 86400000 (24 h) and a file saved 25 h ago give fileAge
					// 90000000, which is stale, so null is returned. A future timestamp (negative
					// age) is also stale. A maxAge of 0 or less disables the check.
					if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = this.loader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// don't treat this as an error
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				// there was a real error - so make note of that
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return(result);
	}

	/**
	 * Saves the playlist to the given file
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename skips the save and falls through
		// to the ERROR_SAVING broadcast.
		if (playlist != null && filename != null && !"".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);
			
			this.loader = new PlaylistStore(playlist);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					// send a broadcast handler used if the calling activity needs
					// to be made aware of the request's status
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					// Returning here skips the error status and error broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// This is reached both for rejected arguments and for an IOException during save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * Sets the status of the current request (in the local instance variable,
	 * as well as SharedPreferences so that classes wanting to know more about it
	 * can query those settings directly)
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error message (whenever there is a problem loading, expanding or saving).
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// broadcastError reads this.status, so callers must call setStatus before it.
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Static helper method used to determine if the playlist is currently being expanded
	 * @param context
	 * @return true if the list is being expanded, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Static helper method used to determine if the playlist is currently being loaded
	 * @param context
	 * @return true if the list is being loaded or expanded, false otherwise
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context); 
		
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Static helper method used to determine if the playlist is currently being saved
	 * @param context
	 * @return true if the list is being saved or expanded, false otherwise
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context); 
		
		// This is also true while expanding, as is isLoading.
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Processes a service request
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			final Intent broadcast;

			if ("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME");
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				final Playlist playlist;
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				
					// cancelled is set only in onStartCommand and is never cleared. Once it is
					// set, every later LOAD handled by this instance reports CANCELLED_LOADING.
					if (cancelled || (loader != null && this.loader.isCancelled()) || (expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// send a broadcast handler used if the calling activity needs
							// to be made aware of the request's status
							broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast is sent, so
							// receivers calling getCurrentPlaylist see the new list.
							Radio100113_PlaylistManager.currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING. If the load failed without an exception, it is still
						// LOADING.
						broadcast.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			} else if ("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				String playlistId = null;
				final Playlist currentPlaylist = Radio100113_PlaylistManager.currentPlaylist;
				
				if (currentPlaylist != null) {	
					playlistId = currentPlaylist.getId(); 
					// A missing extra yields resource id 0. getStringArray then throws
					// Resources.NotFoundException.
					int filesId = intent.getIntExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, because "".equals(null) is false.
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) 
						&& intent.getBooleanExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if (currentPlaylist != null) {
						Resources res = getResources();
						
						if (res != null) {
							this.expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (this.expander != null) {
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);
								
								// The expanded list keeps the current index, position and mode,
								// and merges the four resource arrays into the existing items.
								playlist = this.expander.setItems(currentPlaylist.getItems()).set(currentPlaylist.getCurrentIndex()).set(currentPlaylist.getPosition()).set(currentPlaylist.getMode())
										.merge(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// send a broadcast handler used if the calling activity needs
							// to be made aware of the request's status
							broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							Radio100113_PlaylistManager.currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						
						if (saveAfterExpanding) {
							// The save runs after the EXPANDED broadcast, so the status then moves
							// on to SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again itself when its arguments are valid. With invalid
				// arguments it ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Radio100113_PlaylistManager.currentPlaylist;
				savePlaylist(playlist, intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	/**
	 * When cancelling, handle this by setting a flag that requests are checked against.
	 * Also advise the loader and expander so that long-running requests can be cut short.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued. So a CANCEL takes
		// effect while an earlier request is still running on the worker thread, instead of
		// waiting its turn.
		if (intent != null && "com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			// stopSelf() without a start id requests a stop even if other requests are still
			// queued.
			this.stopSelf();
		}
		// The super call still queues the CANCEL intent, and onHandleIntent treats it as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}

}
