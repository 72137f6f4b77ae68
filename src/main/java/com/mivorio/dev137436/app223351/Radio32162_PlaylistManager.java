/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports every outcome as a broadcast. The last loaded or expanded playlist is kept in a
 * static field. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so the static helpers can query progress from any ContextWrapper without a
 * handle to the service. A CANCEL request is caught in onStartCommand on the main thread, where it
 * marks the current PlaylistStore and PlaylistExpander as cancelled while onHandleIntent is still
 * working. The worker checks those marks after the load or build returns. EXPAND works on whatever
 * an earlier LOAD or setCurrentPlaylist left in currentPlaylist, and it can chain into a save.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio32162_PlaylistManager extends IntentService {
	/**
	 * Name of the private SharedPreferences file where setStatus persists the status and
	 * readStatus reads it back.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev137436.app223351.Radio32162.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Last status set by setStatus; volatile because onDestroy reads it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Store for the load or save in progress, replaced on every loadPlaylist and savePlaylist
	 * call; onStartCommand and onDestroy mark it cancelled from the main thread.
	 */
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL request and checked by LOAD and EXPAND; nothing in this class clears it, so
	 * it stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist;
	 * EXPAND and SAVE read it as input, and LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Radio32162_PlaylistManager() {
		super("Radio32162_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save under way is left to finish, so only a store that is loading is marked cancelled
		// when the service is destroyed.
		if (this.status != PlaylistStatus.SAVING) {
			if ((this.playlistFile != null)
					&& (this.playlistFile.isPending() || this.playlistFile
							.isRunning())) {
				this.playlistFile.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled only while pending or running; a finished build is left alone.
		if ((this.expander != null)
				&& (this.expander.isPending() || this.expander
						.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here because onStartCommand runs on the main thread at once, while
		// onHandleIntent would only see it after the current request finished; setting the flags
		// lets the running worker notice it.
		if (null != intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;

				if (null != this.playlistFile) {
					this.playlistFile.state = TaskState.CANCELLED;
				}
				if (null != this.expander) {
					this.expander.cancel();
				}

				this.stopSelf();
			}
		}

		// The CANCEL intent is still queued here, so onHandleIntent later receives it and does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.action.LOAD"
					.equals(action)) {
				// LOADING is persisted before any work, so isLoadingOrExpanding reports true while
				// the file is read.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME");
				// The default age limit is 86400000 ms, that is 24 × 60 × 60 × 1000, one day.
				final long maxAgeMillisecs = intent
						.getLongExtra(
								"com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				// A null or empty name fails at once with ERROR_LOADING; with a null name the
				// error broadcast carries no FILENAME extra.
				if (null == filename || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					final Playlist loadedPlaylist = loadPlaylist(filename,
							maxAgeMillisecs);

					// Cancellation is tested before the result, because a cancelled load returns
					// null and would otherwise be reported as not loaded; the expander test covers
					// one left by an earlier EXPAND in this instance.
					if (this.cancelled
							|| ((null != this.playlistFile) && (this.playlistFile
									.isCancelled()))
							|| ((null != this.expander) && (this.expander
									.isCancelled()))) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (null != loadedPlaylist) {
						if (null != loadedPlaylist) {
							Intent playlistIntent = new Intent();
							playlistIntent
									.setAction("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistIntent
									.addCategory(Intent.CATEGORY_DEFAULT);

							// currentPlaylist is set before the broadcast, so receivers that call
							// getCurrentPlaylist see the new playlist.
							Radio32162_PlaylistManager.currentPlaylist = loadedPlaylist;
							playlistIntent
									.putExtra(
											"com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
											filename);

							this.sendBroadcast(playlistIntent);
						}
					} else {
						// Reached when loadPlaylist returned null without a cancel; the STATUS
						// extra carries the status it set, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent playlistIntent = new Intent();
						playlistIntent
								.setAction("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

						playlistIntent
								.putExtra(
										"com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS",
										this.status.name());

						playlistIntent
								.putExtra(
										"com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
										filename);

						this.sendBroadcast(playlistIntent);
					}
				}
			} else if ("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.action.EXPAND"
					.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlistToExpand = Radio32162_PlaylistManager.currentPlaylist;
				// Stays null unless the build below runs and returns a playlist; a null value
				// leads to ERROR_EXPANDING further down, which also covers an empty
				// currentPlaylist.
				Playlist expandedPlaylist = null;
				boolean doSave = false;

				String playlistId = null;
				if (null != playlistToExpand) {
					playlistId = playlistToExpand.getId();

					// Each resource id extra falls back to 0 when absent; the four ids name the
					// string arrays read below.
					final int filesResId = intent
							.getIntExtra(
									"com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID",
									0);
					final int titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID",
									0);
					final int descriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					final int trackTypesResId = intent
							.getIntExtra(
									"com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String saveAsFilename = intent
							.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so doSave can still be true and
					// savePlaylist then rejects the null name with ERROR_SAVING; only an empty
					// name turns saving off here.
					if (!"".equals(saveAsFilename)) {
						doSave = intent
								.getBooleanExtra(
										"com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					}

					// A cancel that arrived before the build starts reports CANCELLED_EXPANDING
					// and returns without touching currentPlaylist.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistToExpand.getId());
						return;
					} else if (null != playlistToExpand) {
						final Resources res = this.getResources();
						if (null != res) {
							// The expander is stored in the field before build runs, so a CANCEL
							// or onDestroy on the main thread can stop it mid-build.
							this.expander = new PlaylistExpander(
									playlistToExpand.getId(),
									playlistToExpand.getTitle());
							if (null != this.expander) {
								String[] filenames = res
										.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);

								// The playlist's own fields are passed into the builder chain
								// first, and the four arrays go to addTracks in the order
								// filenames, titles, descriptions, trackTypes.
								expandedPlaylist = this.expander
										.setDescription(playlistToExpand.getItems())
										.setAuthor(playlistToExpand.getCurrentIndex())
										.setImageUrl(playlistToExpand.getPosition())
										.setLastModified(playlistToExpand.getMode())
										.addTracks(filenames, titles, descriptions,
												trackTypes).build();
							}
						}
					}
				}

				// A cancelled build is reported as CANCELLED_EXPANDING even if build returned a
				// playlist; only otherwise does a null result mean ERROR_EXPANDING.
				if ((null != playlistToExpand) && (null != this.expander)
						&& (this.expander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
				} else if (null == expandedPlaylist) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				} else {
					this.setStatus(PlaylistStatus.EXPANDED);

					if (null != expandedPlaylist) {
						Intent playlistIntent = new Intent();
						playlistIntent
								.setAction("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Set before the broadcast, so receivers reading getCurrentPlaylist get
						// the expanded playlist.
						Radio32162_PlaylistManager.currentPlaylist = expandedPlaylist;
						playlistIntent
								.putExtra(
										"com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID",
										expandedPlaylist.getId());

						this.sendBroadcast(playlistIntent);
					}
					// Saving runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
					// before PLAYLIST_SAVED or the save error.
					if (doSave) {
						this.savePlaylist(expandedPlaylist, intent
								.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME"));
					}
				}
			} else if ("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.action.SAVE"
					.equals(action)) {
				// SAVE writes whatever currentPlaylist holds; a null playlist or a null or empty
				// filename ends in ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				this.savePlaylist(
						Radio32162_PlaylistManager.currentPlaylist,
						intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// NOP
			}
		}
	}

	/**
	 * Updates the field, then persists the constant's name with commit, which writes
	 * synchronously, so a readStatus call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Write status to SharedPreferences
		SharedPreferences bundle = this.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (null != bundle) {
			SharedPreferences.Editor editor = bundle.edit();
			if (null != editor) {
				editor.putString(PREFS_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from this.status at send time, so callers set the status first; a
	 * null filename or id leaves that extra out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent
				.setAction("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

		errorIntent
				.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS",
						this.status.name());
		if (null != filename) {
			errorIntent
					.putExtra(
							"com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
							filename);
		}

		if (null != playlistId) {
			errorIntent
					.putExtra(
							"com.mivorio.dev137436.app223351.PlaylistManager.extra.PLAYLIST_ID",
							playlistId);
		}

		this.sendBroadcast(errorIntent);
	}

	/**
	 * Reads the persisted status rather than the instance field, so callers need no reference to
	 * the running service; with nothing stored it returns UNKNOWN. setStatus only stores constant
	 * names, so valueOf maps them back.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if ((null != sharedPrefs) && (sharedPrefs.contains(PREFS_KEY_STATUS))) {
			String statusStr = sharedPrefs.getString(PREFS_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}

		return status;
	}

	/**
	 * Both SAVE and EXPAND with saving end here; success broadcasts PLAYLIST_SAVED and returns
	 * early, and every other path falls through to the error at the end.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((null != playlist) && (null != filename) && (!"".equals(filename))) {
			this.setStatus(PlaylistStatus.SAVING);
			this.playlistFile = new PlaylistStore(playlist);
			if (null != this.playlistFile) {
				try {
					this.playlistFile.save(this, filename);

					this.setStatus(PlaylistStatus.SAVED);

					Intent playlistIntent = new Intent();
					playlistIntent
							.setAction("com.mivorio.dev137436.app223351.Radio32162.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);

					playlistIntent
							.putExtra(
									"com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
									filename);

					this.sendBroadcast(playlistIntent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached for a null playlist, a null or empty filename, or an IOException from save.
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	/**
	 * Returns the playlist only when it is fresh; otherwise returns null with status STALE,
	 * NOT_FOUND or ERROR_LOADING; a failed load also sets ERROR_LOADING. A cancelled load returns
	 * null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;

		// A fresh store replaces any earlier one, so cancel requests from the main thread act on
		// this load.
		this.playlistFile = new PlaylistStore();
		if (null != this.playlistFile) {
			try {
				// The time is taken before the load, so time spent loading counts toward the age.
				long now = System.currentTimeMillis();
				this.playlistFile.load(this, filename);
				if (this.playlistFile.isCancelled()) {
					// Cancelled during load
					return null;
				}
				// A store that reports failure without throwing is treated like an IOException.
				if (this.playlistFile.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				} else {
					// Example: now 1,000,000 and timestamp 940,000 give 60,000 ms, within the
					// default 86,400,000, so FRESH; a timestamp later than now gives a negative
					// age and STALE.
					long lastUpdatedMs = now - this.playlistFile.timestamp;
					// A limit of zero or less turns the age check off and accepts any file.
					if (maxAgeMillisecs <= 0) {
						loadedPlaylist = this.playlistFile
								.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						if (lastUpdatedMs < 0
								|| lastUpdatedMs > maxAgeMillisecs) {
							this.setStatus(PlaylistStatus.STALE);
						} else {
							loadedPlaylist = this.playlistFile
									.getPlaylist(this);
							this.setStatus(PlaylistStatus.FRESH);
						}
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is told apart from other read errors, so the NOT_LOADED broadcast
				// can report NOT_FOUND.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Lets callers set the playlist that a later EXPAND or SAVE will use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio32162_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * This helper and the two below it read the persisted status through readStatus, so they
	 * answer for the last status written even when no service instance is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
}
