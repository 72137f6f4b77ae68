/*
 * Runs playlist work on the single worker thread of an IntentService, handling one load, expand,
 * save or cancel request at a time and announcing each result by broadcast. A load reads a
 * PlaylistStore and marks it stale when its timestamp is older than the allowed age. Otherwise the
 * result is kept in a static current playlist that later expand and save requests read. An expand
 * combines that playlist with four string-array resources through a PlaylistExpander and can chain
 * into a save. Each status change is persisted to private SharedPreferences, where the static
 * query helpers read it. Cancel is handled in onStartCommand on the main thread, so it can flag
 * the running task rather than wait in the queue.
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
 * Queued intents are handled strictly one after another, so load, expand and save never run at the
 * same time within one instance.
 */
public class Radio100115_PlaylistManager extends IntentService {
	/**
	 * Shared by setStatus and getStatus; renaming it loses any status already saved.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager";

	/**
	 * ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE are handled in onHandleIntent, while
	 * ACTION_CANCEL takes effect in onStartCommand.
	 */
	public static final String ACTION_LOAD 		= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND 	= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE 		= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL 	= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.action.CANCEL";

	/**
	 * Used by load, expand and save, and echoed back in their broadcasts so replies can be matched
	 * to requests.
	 */
	public static final String EXTRA_FILENAME 	= "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME";
	/**
	 * A value of zero or less disables the age check; without the extra the limit is one day.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS 	
				= "com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS";

	// Extras for ACTION_EXPAND.
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Only read when the filename extra is not the empty string; the follow-up save uses that
	 * filename.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, small enough for int arithmetic before widening to long.
	 */
	private static final long MILLSECS_PER_DAY = 24 * 60 * 60 * 1000;

	/**
	 * ERROR always includes EXTRA_STATUS, plus the filename or playlist id when the failing path
	 * has it.
	 */
	public static final String BROADCAST_ACTION_ERROR 	= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED 	
				= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED 	
				= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED 	
				= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED 	
				= "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Holds the enum's name() as written by setStatus; getStatus parses it back with valueOf.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Static, so it survives between service instances: load and expand store results here, and
	 * expand and save read them.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because the worker thread swaps these objects while the main thread cancels them in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;

	/**
	 * Set by ACTION_CANCEL and cleared nowhere in this class, so later loads and expands in the
	 * same instance also report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Memory copy of the status, used in broadcasts and by onDestroy; the durable copy is in
	 * preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * IntentService names its worker thread after this string.
	 */
	public Radio100115_PlaylistManager() {
		super("Radio100115_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loaded and is fresh. A failure sets ERROR_LOADING; a cancel
	 * leaves the status unchanged, and the caller decides what to report.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		Playlist result = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Captured before reading, so load time does not add to the file's age.
				long loadStartedAt = System.currentTimeMillis(); // Approx. when
																	// load
																	// starting.
				playlistFile.load(this, filename);

				if(playlistFile.isCancelled() || playlistFile.hasFailed()) {
					// The loading was cancelled or failed.
					if(playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else
				{
					// Example: with a limit of 86,400,000 and a timestamp 100,000,000 ms before
					// the start, the age of 100,000,000 is over the limit, so the file is STALE. A
					// negative age means a future timestamp, and that is also stale.
					long age = loadStartedAt - playlistFile.timestamp;
					if (maxAgeInMillisecs > 0 && (age < 0 || age > maxAgeInMillisecs)) {
						// The file is too old.
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is built only after the age test passes, so a stale file
						// returns null.
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// File does not exist (yet).
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Catches remaining read errors; the FileNotFoundException handler comes first
				// because that type extends IOException.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Usable from any context; yields UNKNOWN before any status is written, and valueOf throws on
	 * text that is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = null;

		settings = context.getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);

		if (settings != null && settings.contains(PREF_STATUS)) {
			result = PlaylistStatus.valueOf(settings.getString(PREF_STATUS,  PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}

	/**
	 * Called on the worker thread after a successful load or expand.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Broadcasts PLAYLIST_SAVED on success. A null playlist, a null or empty filename, or an
	 * IOException ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if (playlist != null && filename != null 
				&& !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if(playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				// Reached only when save returns without throwing; an IOException skips this and
				// lands in the error branch below.
				success = true;
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(Radio100115_PlaylistManager.BROADCAST_ACTION_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(Radio100115_PlaylistManager.EXTRA_FILENAME, filename);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the field, then persists with commit(), a synchronous write, so later getStatus calls
	 * see the change.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Update the shared preferences with the new status.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE); 
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(PREF_STATUS,  status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, which is why every caller updates the status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These checks use only the persisted status, so they reflect the most recent setStatus of any
	 * instance, running or stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = getStatus(context);
		if(status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = getStatus(context);
		if(status == PlaylistStatus.LOADING || 
			status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = getStatus(context);
		if(status == PlaylistStatus.SAVING || 
			status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// During a save the store is not touched; otherwise a load or save in progress is flagged
		// CANCELLED so the worker stops.
		if(status != PlaylistStatus.SAVING) {
			// Only cancel loading if there is no saving taking 
			// place.

			// If there is a playlist that is currently being
			// loaded, then tell it to cancel loading.
			if(playlistFile != null && 
					(playlistFile.isLoading() || playlistFile.isSaving())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}

		// If there is a playlist that is currently being
		// expanded, then tell it to cancel expanding.
		if(expander != null && 
				(expander.isPending() || expander.isExpanding())) {
			expander.cancel();
		}


		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Invoked on the worker thread for each queued intent in turn.
		if (intent != null) {
			final String action = intent.getAction();

			if (Radio100115_PlaylistManager.ACTION_LOAD.equals(action)) {
				// LOADING is persisted before validation, so it is visible to pollers even when
				// the request fails immediately.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// One day is used when no limit is supplied.
				final long maxAgeInMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, MILLSECS_PER_DAY);
				if(filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					// Cancellation is detected from the service flag, the store's state, or an
					// expander cancelled earlier in this instance; any one leads to
					// CANCELLED_LOADING.
					if(cancelled || 
						(playlistFile != null && playlistFile.isCancelled()) || 
						(expander != null && expander.isCancelled())) {
						// The loading was cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// The load succeeded.
						if (playlist != null) {
							if(playlist != null) {
				    			Intent broadcastIntent = new Intent();
				    			broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
				    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    			// Stored before broadcasting, so receivers can read it at once
				    			// through getCurrentPlaylist.
				    			Radio100115_PlaylistManager.setCurrentPlaylist(playlist);
				    			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				    			sendBroadcast(broadcastIntent);
							}
						}
						// The load failed.
						else {
			    			// Includes the status set by loadPlaylist, such as NOT_FOUND, STALE or
			    			// ERROR_LOADING, so receivers know why nothing loaded.
			    			Intent broadcastIntent = new Intent();
			    			broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
			    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    			broadcastIntent.putExtra(EXTRA_STATUS, 
			    					status.name());
			    			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			    			sendBroadcast(broadcastIntent);
						}
					}					
				} else {
					// A null or empty filename is refused before any store is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Works on the static current playlist, which must have been set by a load or an
				// earlier expand.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = getCurrentPlaylist();
				if (newPlaylist != null) {
					Playlist result = null;
					String playlistId = newPlaylist.getId();
					// Callers must pass all four ids; a missing one reads as 0, which
					// getStringArray rejects with Resources.NotFoundException, left uncaught here.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// Only an empty filename disables the save here; a null filename is refused
					// later by savePlaylist with ERROR_SAVING.
					if(!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// A cancel received before the expander exists stops the request here.
					if (cancelled) {
						// This service has received a cancel request,
						// so do not expand the playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, newPlaylist.getId());
						return;
					} else if (newPlaylist != null) {
						// Expand the playlist.
						Resources res = getResources();
						if (res != null) {
							// Built from the playlist's id and name and held in a field, so the
							// main thread can cancel it during build.
							expander = new PlaylistExpander(
									newPlaylist.getId(), newPlaylist.getName());
							if (expander != null) {

								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// The current index, position, mode and items of the playlist pass
								// through the builder together with the four resource arrays; a
								// null result counts as failure below.
								result = expander
										.withDescription(newPlaylist.getCurrentIndex())
										.withSubtitle(
												newPlaylist.getPosition())
										.withArtworkUrl(
												newPlaylist.getMode())
										.withTracks(newPlaylist.getItems())
										.withResources(files, titles,
												descriptions, trackTypes)
										.build();
							}
						}
					}
					// Checked after build, so a cancel that arrived during the build overrides its
					// result.
					if (expander != null && expander.isCancelled()) {
						// The expansion was cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (result != null) {
							// The expansion succeeded.
							setStatus(PlaylistStatus.EXPANDED);
							if(result != null) {
				    			Intent broadcastIntent = new Intent();
				    			broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
				    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    			// The expanded playlist becomes the current one before the
				    			// broadcast is sent.
				    			Radio100115_PlaylistManager.setCurrentPlaylist(result);
				    			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
				    			sendBroadcast(broadcastIntent);
							}
							// The save follows on the same thread, so its status replaces
							// EXPANDED.
							if(saveAfterExpanding) {
								savePlaylist(result, filename);
							}
						}
						// The expansion failed.
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// Without a current playlist there is nothing to expand and no id to include.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the playlist last stored by load or expand; if there is none, savePlaylist
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist newPlaylist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(newPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// The cancel is handled by onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives and before it is queued, so a cancel can
		// reach the work already in progress.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					// Tell the playlist file to cancel.
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					// Tell the expander to cancel expanding.
					expander.cancel();
				}
				// Requests that the service stop, after which onDestroy runs.
				stopSelf();
			}
		}

		// The super call queues the intent for the worker thread; a cancel intent that gets there
		// does nothing in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
