/*
 * Activity that lists radio tracks from resource arrays and controls playback through a bound
 * AudioService. On create it either asks Radio32163_PlaylistManager to load a saved JSON playlist,
 * when the resource playlist is expandable, or builds the playlist directly. The manager answers
 * by broadcast, and Radio32163$PlaylistManagerReceiver installs the result and syncs it to the
 * service. Between onStart and onStop the service is bound and three receivers push playback
 * state, position and title into the views through package-private fields such as playlist,
 * audioService, seekBar and statusText. List taps, buttons and context-menu groups become service
 * intents, cache-service calls, ringtone jobs or share intents, while track info is fetched by
 * background tasks and shown in a dialog.
 */
package com.mivorio.dev137436.app223351;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio32163 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstRun = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int CONFIRM_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;
	/**
	 * Prefix joined with PLAYLIST_RESOURCE to name the playlist that PlaylistExpander builds.
	 */
	private static final String PLAYLIST_NAME = "Radio32163/";
	/**
	 * File name sent to the playlist manager for the LOAD, SAVE and EXPAND actions.
	 */
	private static final String PLAYLIST_FILENAME = "Radio32163_playlist.json";
	private static final String PLAYLIST_RESOURCE = "radio_playlist_223351_137436_32163";
	/**
	 * Keys in the PREFS_NAME shared preferences, written by setPlaylistMode and setRepeatMode.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFS_NAME = "com.mivorio.dev137436.app223351.AudioActivity";
	/**
	 * Keys in the activity's own getPreferences store, written by savePositionPrefs. listIndex and
	 * listTop are read back by updateListAdapter, and playerState holds the repeat mode's name.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	// Scroll position of the track info dialog, so it can be restored later.
	private static final String TRACK_INFO_SCROLL_POS = "TrackInfoScrollY";
	/**
	 * Bundle keys written by onSaveInstanceState and read by onCreate to restore the track info
	 * dialog, the status text and the refresh state.
	 */
	private static final String PREF_TRACK_INFO_SHOWING = "ShowingTrackInfo";
	private static final String PREF_TRACK_INFO_TRACK = "GettingTrackInfo";
	private static final String PREF_TRACK_INFO_HTML = "LastBad7Html";
	private static final String PREF_TRACK_INFO_TRACK_TITLE = "TrackInfoTitle";
	private static final String PREF_TRACK_INFO_TRACK_ALBUM = "TrackInfoAlbum";
	private static final String PREF_TRACK_INFO_TRACK_ARTIST = "TrackInfoArtist";
	private static final String PREF_TRACK_INFO_TRACK_YEAR = "TrackInfoYear";
	private static final String PREF_TRACK_INFO_TRACK_SHOUTCAST = "TrackInfoShoutcast";
	private static final String PREF_TRACK_INFO_TRACK_DESC = "TrackInfoDescription";
	private static final String PREF_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String PREF_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PREF_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	/**
	 * Actions sent to Radio32163_PlaylistManager by expandPlaylist, savePlaylist and loadPlaylist.
	 */
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.action.SAVE";
	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.action.LOAD";
	private static final String PREF_STATUS_TEXT = "StatusText";
	/**
	 * Broadcast actions in the filter that onStart registers for the PlaylistManagerReceiver.
	 */
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_ERROR = "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.ERROR";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private Radio32163$PlaylistManagerReceiver playlistManagerReceiver;
	private BackgroundTask metadataTask;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog, saved only while the dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the track info dialog: filled by applyTrackInfo, carried across restarts in the
	 * instance state bundle, and read by onPrepareDialog. An empty or null value hides that
	 * section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched for PROGRESS_DIALOG. Context group 6 sets it, and it is
	 * cleared when loading finishes or fails. It is saved while set, so a recreated activity knows
	 * a fetch was outstanding.
	 */
	AudioItem pendingItem;
	/**
	 * Running track info task, cancelled in onDestroy.
	 */
	InfoTask trackInfoTask;
	/**
	 * Declared volatile so that a write on one thread is visible on others. isNewHtml compares it
	 * with a live item's URL.
	 */
	volatile String trackInfoHtml;
	/**
	 * True when Playlist.isBundled reported the resource playlist as expandable. It turns on the
	 * manager-based load, the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListAdapter call with a service restarts track 0 if the service is
	 * playing, or if it is paused on another source, and then clears the flag.
	 */
	boolean pendingResync;
	private boolean retainingConfig;
	/**
	 * List scroll state saved in onSaveInstanceState, read in onRestoreInstanceState and applied
	 * once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item. It is null before onCreateOptionsMenu runs and whenever the refresh item
	 * was removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made while refreshItem was null, so onCreateOptionsMenu can show
	 * the spinner later.
	 */
	private boolean showRefreshProgress;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog should show content; onPrepareDialog fills the dialog only
	 * when this is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int positionOffset;
	/**
	 * Playlist shown in the list. The PlaylistManagerReceiver replaces it, and isPlaylistActive
	 * compares it with the service's playlist.
	 */
	Playlist playlist;
	PendingRequest32163 pendingRequest;
	/**
	 * Views found lazily. onStop drops seekBar and trackTitleView so they are looked up again
	 * after a restart.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no_track string, and it
	 * is saved across restarts.
	 */
	String statusText;
	/**
	 * Bound audio service. It is null before the connection provides it and after onDestroy, so
	 * every use checks for null first.
	 */
	AudioService audioService;
	private Radio32163$AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;
	/**
	 * When this is null, download and delete requests are sent as intents to AudioCacheService
	 * instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	private Radio32163$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme has not been looked up yet; onCreate then fills it from ActionBarHelper.
	 */
	int themeId = -1;
	private PlaybackType playbackType = PlaybackType.STREAM;
	/**
	 * Single Toast reused by showToast and created on first use.
	 */
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from binding again while a bind is outstanding. onStop clears it
	 * only after an actual unbind.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * Feature switches for the context menu and the share action; only shareEnabled starts on.
	 * hasShareAction decides between a ShareActionProvider and removing the share item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean hasShareAction = false;
	boolean trackAvailable = false;
	/**
	 * Built while the activity is constructed, so it posts to the UI thread's looper.
	 */
	private final Handler handler = new Handler();
	// Display rotation at the time the activity was created.
	private int lastRotation = -1;
	/**
	 * Connection objects passed to bindService; the audio one is also passed to unbindService in
	 * onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection32163(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection32163(this);
	DelayedHider progressController = new DelayedHider(new ProgressListener(this));
	/**
	 * Scheduled one second ahead by updateNowPlaying while the service is progressing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);

	// Builds the "listening to" text for an item, adding any artist, album and year details.
	private String describeItem(AudioItem item) {
		String description;
		if (item != null) {
			description = item.getTitle();
			// With a title, the non-empty details are appended in parentheses in the order artist,
			// album, year, separated by commas. For example, title "Song", artist "A", empty album
			// and year "1999" give "Song (A, 1999)", and album "B" alone gives "Song (B)".
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = description + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasYear) {
						details = details + year;
					}
					description = details + ")";
				}
				// Items that have a description get their URL appended after a space.
				if (item.hasDescription()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUrl();
				}
			}
			else {
				// With no title the URL stands in. With neither, an empty string is returned
				// without the listening_to text.
				String url = item.getUrl();
				if (url != null && url.length() > 0) {
					description = item.getUrl();
				}
				else {
					description = "";
				}
			}
		}
		else {
			description = "";
		}
		// Only a non-empty result is wrapped in listening_to. An empty result stays empty, so
		// callers can put in their own fallback text.
		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
	}

	/**
	 * Starts SetRingtoneService with the item, the playlist folder and the sound type after a
	 * chain of checks, each of which shows a toast when it fails: external storage mounted, a
	 * playlist present, a valid index, a non-live item, and a phone radio for ringtones. soundType
	 * must be one of the three RingtoneManager types, or getSoundTypeName throws on the
	 * live-stream and no-storage paths.
	 */
	private void setAsSound(int playlistIndex, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem item;
                if (playlist.isValidIndex(playlistIndex)) {
                    item = playlist.getItem(playlistIndex);
                }
                else {
                    item = null;
                }
				if (item != null) {
					if (item.getSource().isLive()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG
						).show();
					}
					else {
						// Only the ringtone type needs telephony; notification and alarm sounds go
						// ahead on devices without a phone.
						if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG
							).show();
						}
						else {
							Intent ringtoneService = new Intent(this, SetRingtoneService.class);
							ringtoneService.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneService.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneService.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(ringtoneService);
						}
					}
				}
				else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG
					).show();
				}
			}
			else {
				Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG
				).show();
			}
		}
		else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Asks the playlist manager to load PLAYLIST_FILENAME, passing maxAge in milliseconds through
	 * unchanged. onCreate and onRestart pass 86400000 (one day), and onCreate passes 0 while track
	 * info is being restored. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent(ACTION_LOAD_PLAYLIST, null, this, Radio32163_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Creates the PlaylistAdapter on first use, or points the existing one at the current
	 * playlist, then restores the saved scroll position and applies any pending resync. It does
	 * nothing when listView is null, and the scroll restore uses getListView() rather than the
	 * argument.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_radio32163
				);
				setListAdapter(adapter);
			}
			else {
				// Assumes that any adapter already set is a PlaylistAdapter.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore the saved list scroll position.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt(PREF_LIST_INDEX, 0);
				int listTop = settings.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// The resync happens once: the flag is cleared whether or not a track was restarted.
			// For example, if the service is paused on a different source, playTrack(0) runs; if
			// it is paused on the same source, nothing plays.
			if (pendingResync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameSource(audioService.getPlaylist());
				if (audioService.isPlaying() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				pendingResync = false;
			}
		}
	}

	// Clears the pending metadata request and hands the result over to the UI thread.
	void onMetadataLoaded(AudioItem item, StreamInfo info) {
		// Clearing these first means a later onSaveInstanceState no longer stores the item, so a
		// recreated activity does not treat the fetch as pending.
		trackInfoTask = null;
		pendingItem = null;
		// Posting moves the dialog update onto the handler's UI thread, whatever thread calls this
		// method.
		if (handler != null) {
			handler.post(new MetadataLoadedRunnable(this, item, info));
		}
	}

	// Fills the track info fields from the item and, if present, the stream's metadata.
	void applyTrackInfo(AudioItem item, StreamInfo info) {
		// StreamInfo.empty() is compared by reference, so only that shared instance counts as no
		// metadata. item must not be null on either branch.
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// The song title follows two line separators. For example, item "Station" and song
			// "Tune" give "Station", a blank line, then "Tune".
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. The five lines are
			// joined with the platform line separator.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// Sets the playback mode, and remembers the new mode in the app's preferences.
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		// The activity's playlist and the service's playlist are separate references, so each one
		// gets the mode.
		if (playlist != null) {
			playlist.setMode(playlistMode);
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setMode(playlistMode);
		}
		// Stored in the PREFS_NAME preferences, unlike the list position, which uses
		// getPreferences.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}
		// A null or empty message skips the toast; the options-menu handlers pass null.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	// Sets the repeat mode, and remembers the new mode in the app's preferences.
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// The service takes the mode through setRepeatMode and the local playlist through
		// setRepeat; the choice is then stored under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeat(repeatMode);
		}
		SharedPreferences playMode = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (playMode != null) {
			SharedPreferences.Editor editor = playMode.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause shows only when isPlaying is true and this
	 * activity's playlist is the service's, so another playlist playing still leaves the play
	 * button visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		final boolean nowPlaying = isPlaying && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (nowPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (nowPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Constant switches: seek and cache progress return false, while time display and now-playing
	 * text return true.
	 */
	static boolean isSeekEnabled() {
		return false;
	}

	// True when the file for the given URI is already in the audio cache.
	boolean isCached(String uri) {
		// A missing cache service or an empty URI gives false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * True when html is non-null and differs from trackInfoHtml; null never counts as new.
	 * onPrepareDialog passes a live item's URL, and a false result skips the fetch and completes
	 * with empty metadata.
	 */
	boolean isNewHtml(String html) {
		if (html != null) {
			return !html.equals(trackInfoHtml);
		}
		return false;
	}

	// Plays a track in the list.
	void playTrack(int selectedTrackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(selectedTrackIndex);
		}
		// Requires the list adapter to be set, because the item is read from it at the same index
		// that was given to the playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(selectedTrackIndex);
		if (item != null) {
			// Without a service the call only moves the playlist's current index.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepare();
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass()
				);
				// The service is given the playlist, prepared and set not to auto-play before the
				// play intent carries the chosen index.
				playIntent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", selectedTrackIndex);
				startService(playIntent);
				// Dropping the view makes the next updateNowPlaying write the title from the
				// service, because it writes the title only when this view is null.
				trackTitleView = null;
				// If the service is not bound yet, it is bound with the same intent; otherwise the
				// display is refreshed now.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	// Keeps the audio service's playlist in step with a newly loaded or expanded playlist.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.resetCache();
				// When the service's playlist does not already contain the activity's playlist,
				// only a same-source replacement is accepted. A list from another source returns
				// early, and the service keeps its own list unprepared.
				if (!servicePlaylist.contains(playlist)) {
					if (!servicePlaylist.isSameSource(newPlaylist)) {
						return;
					}
					// The service's current index is used only if its item matches the service's
					// current item. Otherwise that item is searched in the new list with indexOf
					// and then by URL, and a null item gives -1.
					int playlistIndex = servicePlaylist.getCurrentIndex();
					if (playlistIndex == -1 || !AudioItem.isSameItem(
							servicePlaylist.getItem(playlistIndex),
							audioService.getCurrentItem()
					)) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							playlistIndex = newPlaylist.indexOf(item);
							if (playlistIndex == -1) {
								playlistIndex = newPlaylist.indexOfUri(item.getUrl());
							}
						}
						else {
							playlistIndex = -1;
						}
					}
					// -1 or an out-of-range index leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(playlistIndex)) {
						newPlaylist.setCurrentIndex(playlistIndex);
					}
				}
				// The new list takes over the service's playing or paused state.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// Also reached when the service had no playlist, so the new list is installed and
			// prepared in that case too.
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * Ignores null or empty messages. Later calls only change the text of the existing Toast and
	 * show it again.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean isTimeDisplayEnabled() {
		return true;
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE: {
				soundTypeName = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				soundTypeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				soundTypeName = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + soundType);
			}
		}
		return soundTypeName;
	}

	void setTimeText(String timeStamp) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStamp);
		}
	}

	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view cannot be found, so the text is still saved and
		// compared by the receivers.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static boolean isCacheProgressEnabled() {
		return false;
	}

	/**
	 * Builds a named playlist with the current mode and repeat off and stores it as the manager's
	 * current playlist. It then starts the EXPAND action with the four resource array ids, the
	 * file name and a request to save afterwards, and shows the refresh spinner. If the builder
	 * returns null, a toast appears and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(ACTION_EXPAND_PLAYLIST, null, getApplicationContext(),
				Radio32163_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.withName(PLAYLIST_NAME + PLAYLIST_RESOURCE)
				.withSource(PlaylistLoadMode.AUTOMATIC)
				.withMode(getPlaybackMode())
				.withRepeat(RepeatMode.OFF)
				.withTag(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			Radio32163_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio32163_track_files);
			expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio32163_track_titles);
			expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio32163_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio32163_track_types);
			expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner stays until hideRefreshProgress runs, on PLAYLIST_EXPANDED or on an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		}
		else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG
			).show();
			updateListAdapter(getListView());
		}
	}

    /**
     * The mode comes from the activity's playlist first, then from the service, then from the
     * saved preference read by AudioService.getSavedPlaylistMode.
     */
    final PlaylistMode getPlaybackMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = AudioService.getSavedPlaylistMode(this);
            }
        }
        return mode;
    }

	/**
	 * Saves the first visible row and its pixel offset from the top of the list. For example, row
	 * 5 scrolled 30px up gives index 5 and top -30, which updateListAdapter passes to
	 * setSelectionFromTop.
	 */
	private void savePositionPrefs() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child at position 0, so the offset falls back to 0.
		int top = (v == null) ? 0 : (v.getTop());

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, index);
				editor.putInt(PREF_LIST_TOP, top);
				// The repeat name and current index are stored only when a playlist exists;
				// earlier values are kept otherwise.
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getRepeat().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlaylistActive() {
		// True only when both objects exist and the activity's playlist has the same source as the
		// service's. Most receiver handling and the prev/next routing depend on it.
		return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
	}

	void showProgress() {
		// Needs currentTimeView already found. Until setTimeText has run once, that view is null
		// and nothing is shown.
		if (progressController != null && currentTimeView != null) {
			progressController.show();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assumes a phone is present when no TelephonyManager is returned; only PHONE_TYPE_NONE counts
	 * as no phone.
	 */
	private boolean hasPhoneService() {
		boolean hasService = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasService = false;
			}
		}
		return hasService;
	}

	/**
	 * Prefers the service's current track title, skipping the no_track text, and appends the item
	 * URL when the item has a description. Without a current track it describes the playlist's
	 * current item. If both give nothing, the text is listening_to with the app name, as when
	 * there is no service and the index is -1.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasDescription()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = describeItem(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(
					this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	// Shows the progress indicator in the refresh action, or remembers to do so once the menu exists.
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}

	void resetPosition() {
		// Used on Stopped: the seek bar is looked up if needed, then both the bar and the clock go
		// back to zero.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Also clears the deferred flag, so a later onCreateOptionsMenu will not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Refreshes the title, time and buttons from the service only when its playlist is the
	 * activity's; otherwise nothing changes. A position of -1 shows 0:00. While the service is
	 * progressing, positionUpdater is posted one second ahead through currentTimeView, so no
	 * periodic update starts without that view.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only when trackTitleView is null, as after playTrack, after
				// onStop, or before the first lookup.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isProgressing()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isProgressing());
		}
	}

	/**
	 * Hands the current playlist to the manager through its static current-playlist slot before
	 * starting the SAVE action for PLAYLIST_FILENAME.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(ACTION_SAVE_PLAYLIST, null, this, Radio32163_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio32163_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	void hideProgress() {
		if (progressController != null) {
			progressController.hide();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent playIntent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass()
					);
					// Falls back to index 0 when there is no playlist. PLAYER_TYPE 3 is the same
					// value that onStart sends when binding.
					playIntent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlaylistActive()) {
					Intent prevIntent = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(prevIntent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
					).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(nextIntent);
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
					).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on)
					);
				}
				else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off)
					);
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
				// cycle starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode currentRepeat = playlist != null ? playlist.getRepeat() : RepeatMode.OFF;
				switch (currentRepeat) {
					case OFF: {
						setRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song)
						);
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs)
						);
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(
								RepeatMode.OFF,
								getString(R.string.repeat_is_off)
						);
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * The menu item id carries the list position, and adding positionOffset turns it into a
	 * playlist index. The group id picks the action: onCreateContextMenu adds groups 1 to 4 and 6,
	 * and groups 11 to 19 are handled as well. Each listed group reports handled even when a
	 * feature flag or null check stops the action, while unknown groups and an id of -1 go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		final int playlistIndex = item.getItemId();
		if (playlistIndex != -1) {
			final int offsetIndex = playlistIndex + positionOffset;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneEnabled) {
						setAsSound(offsetIndex, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setAsSound(offsetIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setAsSound(offsetIndex, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				}
				case 4: {
					// Shares the item's description, or listening_to with the app name when that
					// description is empty. A missing playlist or item shows a toast instead.
					if (shareEnabled) {
						Intent theIntent = null;
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(offsetIndex);
							if (item2 != null) {
								String trackDesc = describeItem(item2);
								if (trackDesc.length() == 0) {
									trackDesc = getString(R.string.listening_to, ActionBarHelper.getAppName(
											this, themeId));
								}
								theIntent = new Intent(Intent.ACTION_SEND);
								theIntent.setType("text/plain");
								theIntent.putExtra(Intent.EXTRA_TEXT, trackDesc);
							}
							else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG
								).show();
							}
						}
						else {
							Toast.makeText(
									this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG
							).show();
						}
						if (theIntent != null) {
							startActivity(theIntent);
						}
					}
					handled = true;
					break;
				}
				// Stores the item and shows PROGRESS_DIALOG; onPrepareDialog then starts the fetch
				// for pendingItem.
				case 6: {
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(offsetIndex);
						if (selectedItem != null) {
							pendingItem = selectedItem;
							showDialog(PROGRESS_DIALOG);
						}
					}
					handled = true;
					break;
				}
				// Groups 11 and 12 download a downloadable, non-live item. The last argument of
				// the direct call and the AUTOPLAY extra are true for 11 and false for 12, and
				// without a cache service the request goes out as a DOWNLOAD intent.
				case 11: {
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(offsetIndex);
						if (currentItem != null && currentItem.isDownloadable() && !currentItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(currentItem.getUrl(), false, true);
							}
							else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class
								);
								downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", currentItem.getUrl());
								downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					handled = true;
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(offsetIndex);
						if (currentItem != null && currentItem.isDownloadable() && !currentItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(currentItem.getUrl(), false, false);
							}
							else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class
								);
								downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", currentItem.getUrl());
								downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					handled = true;
					break;
				}
				case 13: {
					// Cancelling needs the cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem currentItem = playlist.getItem(offsetIndex);
						if (currentItem != null) {
							audioCacheService.cancelDownload(currentItem.getUrl());
						}
					}
					handled = true;
					break;
				}
				// Groups 14 and 15 both play the selected track.
				case 14: {
					playTrack(offsetIndex);
					handled = true;
					break;
				}
				case 15: {
					playTrack(offsetIndex);
					handled = true;
					break;
				}
				// Groups 16 and 17 send pause or stop only when this playlist is the service's and
				// the index is playable; auto-play is turned off first.
				case 16: {
					if (audioService != null && playlist != null) {
						if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isPlayableAt(offsetIndex)) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(
									audioService.getPauseAction(),
									null,
									this,
									audioService.getClass()
							);
							startService(pauseIntent);
						}
					}
					handled = true;
					break;
				}
				case 17: {
					if (audioService != null && playlist != null) {
						if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isPlayableAt(offsetIndex)) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(
									audioService.getStopAction(),
									null,
									this,
									audioService.getClass()
							);
							startService(stopIntent);
						}
					}
					handled = true;
					break;
				}
				// Resets the item's stored progress to 0. When the item belongs to the active
				// playlist, the service queue is also cleared, and the list redraws only if
				// something changed.
				case 18: {
					if (audioService != null && playlist != null) {
						boolean changed = false;
						if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isPlayableAt(offsetIndex)) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							audioService.clearQueue();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(offsetIndex), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(offsetIndex), 0);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				}
				// Deletes the cached file directly when the cache service is bound, or by DELETE
				// intent otherwise.
				case 19: {
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(offsetIndex);
						if (currentItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(currentItem.getUrl());
							}
							else {
								Intent deleteIntent = new Intent(
										"com.mivorio.dev137436.app223351.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class
								);
								deleteIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", currentItem.getUrl());
								startService(deleteIntent);
							}
						}
					}
					handled = true;
					break;
				}
				default: {
					handled = super.onContextItemSelected(item);
				}
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID makes ViewStub leave the inflated root with the id it has in its layout.
            musicControls.setInflatedId(-1);
            View view = musicControls.inflate();
            if (view == null) {
                musicControls.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // If ColorParser throws, the title keeps its default color.
                        int color = ColorParser.parse("#bebebe");
                        trackTitleView.setTextColor(color);
                    }
                    catch (IllegalArgumentException e) {
                        // Ignored.
                    }
                }
            }
        }

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.create(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
		ListView listView = getListView();
		// Registering the list lets long presses reach onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			TextureSizeHelper.setBackgroundImage(
					backgroundImage,
					getResources(),
					R.drawable.radio32163_background_image
			);
		}
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

		// True when the track info dialog was showing or still loading before the restart.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(PREF_TRACK_INFO_SHOWING);
			trackInfoHtml = savedInstanceState.getString(PREF_TRACK_INFO_HTML);
			pendingItem = savedInstanceState.getParcelable(PREF_TRACK_INFO_TRACK);
			// True when a fetch was outstanding or the dialog was showing; it later stops a cached
			// playlist from being loaded.
			restoringTrackInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(PREF_TRACK_INFO_TRACK_TITLE);
			trackInfoAlbum = savedInstanceState.getString(PREF_TRACK_INFO_TRACK_ALBUM);
			trackInfoArtist = savedInstanceState.getString(PREF_TRACK_INFO_TRACK_ARTIST);
			trackInfoYear = savedInstanceState.getString(PREF_TRACK_INFO_TRACK_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(PREF_TRACK_INFO_TRACK_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(PREF_TRACK_INFO_TRACK_DESC);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_POS, 0);

			statusText = savedInstanceState.getString(PREF_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean(PREF_START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(PREF_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PREF_PLAYLIST_IS_EXPANDABLE);
		}
        else {
            restoringTrackInfo = false;
        }
		// pendingResync starts false on every create.
		pendingResync = false;
		// When the manager is idle, expandability is decided from the resource arrays. An
		// expandable playlist is loaded from the saved file and arrives by broadcast; any other
		// playlist is built directly from the arrays and bound at once.
		if (!Radio32163_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isBundled(
					this,
					R.array.Radio32163_track_types,
					R.array.Radio32163_track_files
			);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept a saved playlist up to one day old, unless track info is being restored.
				loadPlaylist(
						!showingTrackInfo && !restoringTrackInfo
								? 86400000L
								: 0L
				);
			}
			else {
				playlist = new PlaylistExpander(this)
						.withName(PLAYLIST_NAME + PLAYLIST_RESOURCE)
						.withResources(
								this,
								R.array.Radio32163_track_files,
								R.array.Radio32163_track_titles,
								R.array.Radio32163_track_descriptions,
								R.array.Radio32163_track_types
						)
						.withSource(PlaylistLoadMode.AUTOMATIC)
						.withMode(getPlaybackMode())
						.withRepeat(RepeatMode.OFF)
						.withTag(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else {
			// While the manager is busy, its coming broadcast delivers the playlist. On a fresh
			// start only the refresh flags are worked out here; after a restart they come from the
			// bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isBundled(
						this,
						R.array.Radio32163_track_types,
						R.array.Radio32163_track_files
				);
				needRefreshAction = playlistExpandable;
			}
			// An expansion already in progress keeps its spinner across the restart.
			if (Radio32163_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityUtil.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int offsetIndex = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(offsetIndex)) {
			AudioItem item = playlist.getItem(offsetIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case CONFIRM_DIALOG: {
				dialog = DialogFactory.create(this);
				break;
			}
			case TRACK_INFO_DIALOG: {
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this);
				infoBuilder.setTitle(R.string.track_info_dialog_title);
				infoBuilder.setView(trackInfoView);
				infoBuilder.setPositiveButton(
						android.R.string.ok,
						new PositiveClickListener(this)
				);
				infoBuilder.setOnCancelListener(
						new CancelListener32163(this)
				);
				dialog = infoBuilder.create();
				break;
			}
			case PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener32163(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (hasShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService localAudioService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int selectedTrackIndex = position + positionOffset;
		// Negative indexes are ignored, but the superclass is called either way.
		if (selectedTrackIndex >= 0) {
			playTrack(selectedTrackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()
					);
					startService(stopIntent);
				}
				handled = true;
				break;
			}
			case R.id.refresh: {
				// The list position is saved before the playlist is rebuilt.
				savePositionPrefs();
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
			    handled = true;
                break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(
						PlaylistMode.SHUFFLE,
						null
				);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(
						PlaylistMode.SEQUENTIAL,
						null
				);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(
							RepeatMode.OFF,
							null
					);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							null
					);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							null
					);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService localAudioService = audioService;
				}
				Toast.makeText(
						this,
						R.string.no_current_track,
						Toast.LENGTH_LONG
				).show();
				handled = true;
				break;
			}

			default: {
				handled = false;
				break;
			}
		}
		// A false result falls through to ActionBarHelper.handleMenuItem and then to the
		// superclass.
		return handled
                || ActionBarHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
        // The list position is saved each time the activity leaves the foreground.
        savePositionPrefs();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Nothing is filled until showingTrackInfo is set and the view has been inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that it runs after this call returns and the new
							// description text has been set.
							scrollView.post(new ScrollToBottom(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == PROGRESS_DIALOG) {
			AudioItem item = pendingItem;
			if (item != null) {
				boolean live = item.getSource().isLive();
				if (live) {
					// A URL equal to trackInfoHtml completes at once with empty metadata instead
					// of fetching.
					if (!isNewHtml(item.getUrl())) {
						onMetadataLoaded(item, StreamInfo.empty());
					}
					else {
						pendingItem = item;
						MetadataCallback32163 loadStreamCallback = new MetadataCallback32163(
								this, item
						);
						MetadataFetchTask streamMetadataFetchTask = new MetadataFetchTask(loadStreamCallback);
						trackInfoTask = streamMetadataFetchTask;
						String trackUri = item.getUrl();
						streamMetadataFetchTask.execute(trackUri);
					}
				}
				else {
					pendingItem = item;
					FileCallback fileCallback = new FileCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetLoadTask = new AssetLoadTask(fileCallback);
						trackInfoTask = assetLoadTask;
						AssetFileDescriptor assetFd;
						try {
							String path = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// For example, folder "tracks" and URL "a.mp3" give "tracks/a.mp3"; a
							// null or empty folder leaves the URL unchanged.
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							assetFd = getAssets().openFd(path);
							assetLoadTask.execute(assetFd);
						}
						catch (IOException e) {
							// A missing asset clears the pending state and reports through
							// LoadErrorRunnable on the handler.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new LoadErrorRunnable(this, item));
							}
						}
					}
					else {
						FileMetadataTask fileMetadataTask2 = new FileMetadataTask(fileCallback);
						trackInfoTask = fileMetadataTask2;
						String trackUri2 = item.getUrl();
						fileMetadataTask2.execute(trackUri2);
					}
				}
			}
			else {
				// With no pending item, NoItemRunnable is posted instead.
				if (handler != null) {
					handler.post(new NoItemRunnable32163(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio32163_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume and cleared there, so later resumes keep the current scroll
		// position.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance () {
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable(PREF_TRACK_INFO_TRACK, pendingItem);
		}
		savedInstanceState.putString(PREF_TRACK_INFO_HTML, trackInfoHtml);
		savedInstanceState.putBoolean(PREF_TRACK_INFO_SHOWING, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_POS, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(PREF_TRACK_INFO_TRACK_TITLE, trackInfoTitle);
		savedInstanceState.putString(PREF_TRACK_INFO_TRACK_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(PREF_TRACK_INFO_TRACK_ARTIST, trackInfoArtist);
		savedInstanceState.putString(PREF_TRACK_INFO_TRACK_YEAR, trackInfoYear);
		savedInstanceState.putString(PREF_TRACK_INFO_TRACK_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(PREF_TRACK_INFO_TRACK_DESC, trackInfoDescription);
		savedInstanceState.putBoolean(PREF_START_PROGRESS, showRefreshProgress);
		savedInstanceState.putBoolean(PREF_NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PREF_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(PREF_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playbackType = PodcastPreferences.getDefaultPlayMode(this);
		// Get a connection to the audio service.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent(
					"com.mivorio.dev137436.app223351.audio.action.START",
					null,
					this,
					AudioService.class
			);
			startIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio32163$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
		}
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio32163$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
		if (playlistManagerReceiver == null) {
			IntentFilter filter2 = new IntentFilter(ACTION_PLAYLIST_LOADED);
			filter2.addAction(ACTION_PLAYLIST_NOT_LOADED);
			filter2.addAction(ACTION_PLAYLIST_SAVED);
			filter2.addAction(ACTION_PLAYLIST_EXPANDED);
			filter2.addAction(ACTION_ERROR);
			filter2.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio32163$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter2);
            }
		}
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Radio32163_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

    @Override
    protected void onUserLeaveHint() {
        AudioService localAudioService = audioService;
    }
}
