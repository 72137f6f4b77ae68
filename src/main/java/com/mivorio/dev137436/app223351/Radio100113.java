/*
 * Shows a radio playlist as a list with playback, shuffle and repeat controls. onCreate either
 * asks the Radio100113_PlaylistManager service to load or expand the playlist, or builds it
 * directly from resource arrays; the manager answers with broadcasts that
 * Radio100113$PlaylistManagerReceiver turns into the playlist field. onStart binds AudioService
 * and registers three receivers, and onStop saves, unbinds and unregisters them; the receivers
 * work on this class's package-private fields directly. Commands reach the services as
 * startService intents, and AudioService broadcasts come back to update the title, buttons and
 * time. Track info shows progress dialog 3 while a metadata task runs, then dialog 2.
 */
package com.mivorio.dev137436.app223351;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio100113 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The list being shown. It is null until onCreate builds it or the playlist manager receiver
	 * installs one.
	 */
	Playlist playlist;
	/**
	 * Whether the playlist goes through the manager service (load, expand, save) rather than
	 * straight from the resource arrays. Playlist.isExpandable computes it, it is kept across
	 * recreation, and onStop and onRestart check it.
	 */
	private boolean playlistExpandable;

	ArtworkTask playlistLoadTask;
	private BackgroundTask trackInfoTask;
	/**
	 * The refresh action from the options menu, or null before the menu exists or when the action
	 * was removed. showRefreshProgress puts a spinner in it.
	 */
	private MenuItem refreshMenuItem;

	// audio service
	AudioService audioService;
	/**
	 * Set only while audioCacheConnection is connected. When it is null, the context menu sends
	 * download and delete requests to AudioCacheService as intents instead.
	 */
	AudioCacheService audioCacheService;
	private PlaybackType playerType = PlaybackType.STREAM;

	// toasts
	private Toast toast = null;

	// binding of service
	boolean serviceBound = false;
	boolean audioCacheBound;
	/**
	 * Set when bindService is called and cleared on unbind in onStop, so onStart and playTrack do
	 * not bind again while a connection is still pending.
	 */
	private boolean serviceBindRequested = false;

	// broadcast receivers
	private Radio100113$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver field is non-null only between registration in onStart and unregistration in
	 * onStop, so a second onStart does not register twice.
	 */
	private Radio100113$SetRingtoneReceiver setRingtoneReceiver;
	private Radio100113$PlaylistManagerReceiver playlistManagerReceiver;

	// track info
	String trackInfoTitle;
	/**
	 * fillTrackInfo fills the track info texts, the instance state keeps them across recreation,
	 * and dialog 2 shows them. An empty or null text hides its whole section.
	 */
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running metadata task for dialog 3. Cancelling that dialog or destroying the activity
	 * cancels it, and showTrackInfoLater clears it once results are in.
	 */
	InfoTask pendingTask;
	/**
	 * A one-shot request that refreshListAdapter checks to auto-start track 0 once both playlist
	 * and service exist. It is reset after that check.
	 */
	boolean needsListRefresh;
	boolean isLoading = false;

	// mode
	private boolean ringtoneAllowed = false;
	/**
	 * Together with ringtoneAllowed, these flags gate context menu groups 1 to 4. As initialized
	 * only sharing is allowed, so ringtone, notification and alarm entries are neither added nor
	 * acted on.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareInMenu = false;
	/**
	 * Added to list row positions to get playlist indices. As initialized it is 0, so rows map
	 * directly to playlist items.
	 */
	private int listOffset;

	// UI state
	private final Handler handler = new Handler();
	/**
	 * True while track info dialog 2 is open. onCreate also uses it to pass a zero age limit
	 * instead of a day when loading the playlist.
	 */
	boolean showingTrackInfo;
	/**
	 * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show it when the menu is built. It is also saved across recreation.
	 */
	private boolean progressShowing;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh action. It is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private boolean configChanging;

	// action bar
	private static boolean playlistModeShown = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2(); 

	// views
	SeekBar seekBar;
	/**
	 * setTimeText looks it up lazily. progressTimer makes it invisible and showTimeView makes it
	 * visible again.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView frostingImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Vertical scroll offset of the info dialog. onSaveInstanceState saves it and a posted
	 * smoothScrollTo in onPrepareDialog restores it.
	 */
	int trackInfoScrollY;
	/**
	 * The last text passed to setTrackTitle, kept even when the view cannot be found. The
	 * receivers compare it with the no_track string, and onCreate restores it.
	 */
	String statusText;
	
	private View trackInfoView;
	
	/**
	 * Starts at -1. onCreate fills it once from ActionBarHelper.getStyle, and it is then passed to
	 * the action bar style and app name helpers.
	 */
	int lastRotation = -1;

	/**
	 * Display rotation read at the end of onCreate, or -1 if no display was returned.
	 */
	private int displayRotation = -1;

	//
	// various functions
	//

	/**
	 * Returns a string describing the audio item for use in sharing etc.
	 * 
	 * @param item
	 *            the item to describe
	 * @return the description
	 */

	private String describeItem(AudioItem item) {
		// If the title is empty, the URI stands in and no categories or link are added. A null
		// item, or one with neither title nor URI, leaves the text empty, and it is returned as
		// "" rather than put into the listening_to string.
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if ((text == null) || (text.length() <= 0)) {
				text = item.getUri();
				if ((text != null) && (text.length() > 0)) {
					text = item.getUri();
				} else {
					text = "";
				}
			} else {
				// append category information if present
				String category = item.getCategory();
				String subCategory = item.getSubCategory();
				String subCategory2 = item.getSecondSubCategory();
				boolean hasCategory = (category != null)
						&& (category.length() > 0);
				boolean hasSubCategory = (subCategory != null)
						&& (subCategory.length() > 0);
				boolean hasSubCategory2 = (subCategory2 != null)
						&& (subCategory2.length() > 0);
				// Example: title "Morning Show", category "Talk", no first subcategory and second
				// subcategory "Local" gives "Morning Show (Talk, Local)". With hasLink true, the
				// URI follows after a space. Empty parts are skipped, so no stray commas or empty
				// brackets appear.
				if (hasCategory || hasSubCategory || hasSubCategory2) {
					text += " (";
					if (hasCategory) {
						text += category;
						if (hasSubCategory) {
							text += ", " + subCategory;
						}
						if (hasSubCategory2) {
							text += ", " + subCategory2;
						}
					} else if (hasSubCategory) {
						text += subCategory;
						if (hasSubCategory2) {
							text += ", " + subCategory2;
						}
					} else if (hasSubCategory2) {
						text += subCategory2;
					}
					text += ")";
				}

				// append the link if the item asks for it
				if (item.hasLink()) {
					if (text.length() > 0) {
						text += ' ';
					}
					text += item.getUri();
				}
			}
		}
		
		// Callers take the empty result as the cue to fall back on a listening_to text built from
		// the app name.
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Sets the current item as ringtone of a specific type
	 * 
	 * @param position
	 *            the track number to set
	 * @param ringtoneType
	 *            the type of sound to set
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// check that external storage is mounted
		String state = Environment.getExternalStorageState();
		// The checks run in this order, and each failure shows a long toast and returns. Messages
		// that name the type go through getRingtoneTypeName, which throws for any type other than
		// ringtone, notification or alarm.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			String message = getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		// check we have a playlist
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			return;
		}

		AudioItem item = null;
		// An index outside the playlist leaves item null, which is reported below rather than
		// throwing.
		if (playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
		}

		// check that we got an item
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			return;
		}

		// check that this is not a stream
		if (item.getType().isStream()) {
			String typeName = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_live_stream,
					typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		// ringtones need a phone
		if (!isPhoneIdle() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG).show();
			return;
		}

		// do it!
		Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
		setRingtoneIntent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM", item);
		setRingtoneIntent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		setRingtoneIntent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE",
				ringtoneType);
		startService(setRingtoneIntent);
	}

	/**
	 * Asks the playlist manager to load the saved playlist
	 */
	private void loadPlaylist(long ageToAccept) {
		// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast for the
		// playlist manager receiver. The age is in milliseconds, so the 86400000 passed by
		// onCreate and onRestart is 24 hours.
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.LOAD",
				null, this, Radio100113_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100113_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS", ageToAccept);
		startService(intent);
	}

	/**
	 * Needs a list view. On first use it installs a new PlaylistAdapter; after that the existing
	 * adapter gets the current playlist, which may be null.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView == null) {
			return;
		}

		// set up list of audio items
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio100113));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// restore top of list
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			// savePlaybackState writes listIndex and listTop. For example, 5 and -20 put row 5 at
			// the top, scrolled 20 pixels up, as it was left.
			int listIndex = preferences.getInt("listIndex", 0);
			int listTop = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		if (needsListRefresh && (playlist != null)
				&& (audioService != null)) {
			// Auto-start runs when the service always asks for it, or asks to resume and is not
			// already playing this playlist's source. Either way the flag is cleared, so it fires
			// once.
			boolean playing = playlist.isSameSource(audioService.getPlaylist());
			if (audioService.isAutoStart()
					|| (audioService.isAutoResume() && !playing)) {
				playTrack(0);
			}
			needsListRefresh = false;
		}
	}

	/**
	 * Show track info in dialog
	 * 
	 * @param item
	 *            the current audio item
	 * @param info
	 *            the stream info containing title etc.
	 */
	void showTrackInfoLater(final AudioItem item, final StreamInfo info) {
		// Clearing these first means a later cancel of dialog 3 cannot cancel a finished task.
		// onSaveInstanceState also no longer stores the item, so recreation will not fetch again.
		pendingTask = null;
		trackInfoItem = null;

		if (handler != null) {
			// The dialog work is posted to the handler created with the activity, so the swap from
			// dialog 3 to dialog 2 runs on the main thread whoever calls this.
			handler.post(new Runnable() {
				public void run() {
					removeDialog(3);
					fillTrackInfo(item, info);
					showingTrackInfo = true;
					showDialog(2);
				}
			});
		}
	}

	private void fillTrackInfo(AudioItem item, StreamInfo info) {
		// StreamInfo.empty() is compared by reference, so only null or that shared empty instance
		// takes the plain branch.
		if ((info != null) && (info != StreamInfo.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the text becomes the item title, a blank line, then the song. For
			// example "City Radio" and "Song A" become three lines with an empty middle line.
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from a non-zero status, current listeners against the
			// limit, then peak listeners, maximum listeners and bitrate, each put through its own
			// formatted string.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getListenerLimit())))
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so dialog 2 hides those sections for
		// freshly fetched info.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Hands newPlaylist to the audio service while keeping the service's current track and state.
	 * It does nothing unless both a service and a playlist exist.
	 */
	void attachPlaylist(Playlist newPlaylist) {
		if ((audioService == null) || (newPlaylist == null)) {
			return;
		}

		Playlist currentPlaylist = audioService.getPlaylist();
		if (currentPlaylist != null) {
			Playlist.prepareComparison();
			// If the service's list equals the activity's list, it is simply replaced. Otherwise a
			// list from another source makes the method return without touching the service, and a
			// list from the same source has its current position carried over.
			if (!currentPlaylist.isSameAs(playlist)) {
				if (!currentPlaylist.isSameSource(newPlaylist)) {
					return;
				}

				int index = currentPlaylist.getCurrentIndex();
				// The service list's index is reused only if it points at the item the service is
				// playing. Otherwise the item is searched in newPlaylist, first as an item, then
				// by URI. Example: index -1 with the current item at position 7 of newPlaylist
				// gives 7, and setCurrentIndex is called only for a valid index.
				if ((index == -1)
						|| !AudioItem.isSame(currentPlaylist.getItem(index),
								audioService.getCurrentItem())) {
					AudioItem item = audioService.getCurrentItem();
					if (item != null) {
						index = newPlaylist.indexOf(item);
						if (index == -1) {
							index = newPlaylist.indexOfUri(item.getUri());
						}
					} else {
						index = -1;
					}
				}
				if (newPlaylist.isValidIndex(index)) {
					newPlaylist.setCurrentIndex(index);
				}
			}

			// The new list takes the service's playback state, so it reports the same state as the
			// service.
			newPlaylist.setPlaybackState(audioService.getState());
		}
		audioService.setPlaylist(newPlaylist);
		audioService.updatePlaylist();

	}

	/**
	 * Reuses one Toast, created on first use, and only changes its text. Null or empty strings
	 * show nothing.
	 */
	private void showToast(String s) {
		if ((s != null) && (s.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * True for any non-null URL that differs from lastBad7Html. A null URL is never new, and while
	 * lastBad7Html is null every non-null URL is.
	 */
	boolean isNewTrack(String url) {
		return (url != null) && (!url.equals(lastBad7Html));
	}

	/**
	 * Needs a connected cache service and a non-empty URL, then checks whether a file exists at
	 * the service's cache path for it.
	 */
	boolean isCached(String url) {
		return (audioCacheService != null) && (url != null) && (url.length() > 0)
				&& new File(audioCacheService.getCacheFilePath(url)).exists();
	}

	volatile String lastBad7Html;
	AudioItem trackInfoItem;

	/**
	 * The list adapter must already be set, since the item is read from it at this position.
	 * Without a service, only the playlist cursor moves.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setPendingStart(false);
			} else {
				return;
			}

			// The play action name comes from the service itself, and TRACK_INDEX tells it which
			// playlist item to start.
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", position);
			startService(intent);

			// Clearing the cached view makes the next updateNowPlaying write the service's
			// now-playing text, because it only sets the title while this field is null.
			trackTitleView = null;

			// Without a binding, the same intent is used to bind, and onServiceConnected then
			// refreshes the display.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection,
						BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Applies the mode to the activity's list and to the service's list, which may be different
	 * objects. It then persists the name under PLAYLIST_MODE, and a null or empty message shows no
	 * toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}

		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Repeat counterpart of setPlaylistMode: it updates the service, the playlist and the
	 * REPEAT_MODE preference, which the repeat button reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * When both buttons exist, exactly one is visible. Pause shows only when playing is true and
	 * the service plays this playlist's source; play shows otherwise. Buttons are looked up
	 * lazily, and a missing one is skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// if something playing from playlist, hide play and show pause
		boolean playingFromPlaylist = playing && isPlayingFromPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingFromPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingFromPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Records the text in statusText even when the view cannot be found, so the title survives
	 * recreation and the receivers can compare against it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Starts a rebuild. A playlist built without resources but with folder, modes and owner is
	 * published as the manager's current playlist. The EXPAND request then passes the resource
	 * arrays for files, titles, descriptions and types and asks for a save afterwards. The result
	 * arrives as PLAYLIST_EXPANDED or ERROR, which hide the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio100113_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.setFolder("Radio100113/radio_playlist_223351_137436_100113")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio100113_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio100113_track_files);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio100113_track_titles);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio100113_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio100113_track_types);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
					"Radio100113_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			// If the expander builds nothing, the list is refreshed with whatever playlist is
			// already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Order of precedence: the activity's playlist, then the bound service, then the mode saved in
	 * preferences.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				// try to get it from service instead
				playlistMode = audioService.getPlaylistMode();
			} else {
				// fall back on the saved mode
				playlistMode = AudioService.getSavedPlaylistMode(this);
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset, which refreshListAdapter reads back, plus
	 * the player state and current track when a playlist exists. An empty list has no child, so
	 * the offset is stored as 0.
	 */
	private void savePlaybackState() {
		int top = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		int listTop = childView == null ? 0 : childView.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", top);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The gate used by the receivers and controls: true only when a service reference is held, a
	 * playlist exists and both have the same source.
	 */
	final boolean isPlayingFromPlaylist() {
		return (audioService != null) && (playlist != null)
				&& playlist.isSameSource(audioService.getPlaylist());
	}

	/**
	 * On connect, a playlist already present is attached and the display refreshed. With no
	 * playlist and no load running in the manager, a service that also has no playlist is flagged
	 * with setPendingStart(true).
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {
			audioService = ((AudioService.AudioServiceBinder) serviceBinder)
					.getService();
			serviceBound = true;

			if (playlist != null) {
				attachPlaylist(playlist);
				updateNowPlaying();
			} else {
				if (!Radio100113_PlaylistManager.isLoading(Radio100113.this)) {
					if (audioService.getPlaylist() == null) {
						audioService.setPendingStart(true);
					}
				}
			}
		}

		// Only the flag is cleared. audioService keeps its last value, and timeUpdater checks
		// serviceBound before polling it.
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	/**
	 * Unlike the audio connection, a disconnect here also drops the service reference, which the
	 * context menu checks before falling back to intents.
	 */
	private ServiceConnection audioCacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {
			audioCacheService = ((AudioCacheService.AudioCacheServiceBinder) serviceBinder)
					.getService();
			audioCacheBound = true;
		}

		public void onServiceDisconnected(ComponentName arg0) {
			audioCacheService = null;
			audioCacheBound = false;
		}
	};

	/**
	 * Without the menu item yet, the request is remembered in progressShowing and replayed by
	 * onCreateOptionsMenu. With the item, the spinner is shown and the flag cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}

	//
	// playlist saving
	//

	final void savePlaylist() {
		// The playlist reaches the manager through its static current playlist, so that is set
		// before the SAVE request starts.
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.SAVE",
				null, this,
				Radio100113_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100113_playlist.json");

		Radio100113_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	//
	// life cycle
	//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Called when the view is clicked
	 */
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			if (viewId == R.id.play) {
				// Play first hands the activity's playlist to the service, then starts the current
				// track, or track 0 when there is no playlist. Without a service, nothing happens.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", (playlist != null) ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only when it plays this playlist. Otherwise
				// only the local cursor moves and the rows are redrawn, so nothing starts playing.
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so each tap flips
				// between the two states.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// The cycle follows the saved preference, not the service: OFF to ONE_TRACK to
				// ALL_TRACKS and back to OFF. A stored name that is not a RepeatMode constant
				// makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				String message = "";
				
				switch( repeatMode ) {
					case OFF:
						repeatMode = RepeatMode.ONE_TRACK;
						message = getString(R.string.repeating_current_song);
						break;
						
					case ONE_TRACK:
						repeatMode = RepeatMode.ALL_TRACKS;
						message = getString(R.string.repeating_all_songs);
						break;
						
					case ALL_TRACKS:
						repeatMode = RepeatMode.OFF;
						message = getString(R.string.repeat_is_off);
						break;
				}
				setRepeatMode(repeatMode, message);
			}
		}
	}

	/**
	 * Handle context menu selection
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem contextMenuItem) {
		boolean handled = true;
		int itemId = contextMenuItem.getItemId();

		// Item ids are the list row positions set in onCreateContextMenu, so listOffset is added
		// back to get the playlist index. The group id chooses the action.
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (contextMenuItem.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareAllowed) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String text = describeItem(item);
							if (text.length() == 0) {
								// An item that yields no description is shared as a listening_to
								// text with the app name.
								text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, lastRotation));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						// Preparing dialog 3 starts the metadata fetch for trackInfoItem, so the
						// field must be set before showDialog.
						trackInfoItem = item;
						showDialog(3);
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					// Downloads apply only to downloadable, non-stream items. Group 11 asks for
					// autoplay after the download and group 12 does not. With no connected cache
					// service, the request goes out as a DOWNLOAD intent instead.
					if ((item != null) && item.isDownloadable()
							&& !item.getType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
									item.getUri());
							intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if ((item != null) && item.isDownloadable()
							&& !item.getType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
									item.getUri());
							intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;

			case 14:
				playTrack(position);
				break;

			case 15:
				playTrack(position);
				break;

			case 16:
				// Pause and stop act only on the row the service is currently playing from this
				// playlist; other rows are ignored.
				if ((audioService != null) && (playlist != null)
						&& playlist.isSameSource(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setPendingStart(false);
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;

			case 17:
				if ((audioService != null) && (playlist != null)
						&& playlist.isSameSource(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setPendingStart(false);
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;

			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean updated = false;
					// For the current track, the service releases it before its cache entry is
					// removed; other rows just lose their cache entry. Rows are redrawn only if
					// something was removed.
					if (playlist.isSameSource(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setPendingStart(false);

						audioService.releaseTrack();
						if (audioCacheService != null) {
							audioCacheService.remove(playlist
									.getCacheKey(position), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.remove(
								playlist.getCacheKey(position),
								0);
						updated = true;
					}

					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						// Deletion uses the connected cache service or, without it, a DELETE
						// intent carrying the URI.
						if (audioCacheService != null) {
							audioCacheService.delete(item.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev137436.app223351.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
									item.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(contextMenuItem);
				break;
			}
		} else {
			handled = super.onContextItemSelected(contextMenuItem);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean showingInfo = false;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// set up player background
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The player controls are inflated into the stub. A failed inflate hides the stub, and the
		// button lookups below then find nothing.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View playerView = stub.inflate();
			if (playerView == null) {
				stub.setVisibility(View.GONE);
			} else {
				// change color of the label on the dark background
				TextView trackTitle = (TextView)playerView.findViewById(R.id.track_title);
				if( trackTitle != null ) {
					// If ColorParser rejects the string, the title keeps its layout colour.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch( IllegalArgumentException e ) {
						// ignore
					}
				}
			}
		}

		// ensure play buttons exist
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

		if (lastRotation == -1) {
			lastRotation = ActionBarHelper.getStyle(this);
		}
		
		// set up action bar
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setTitle(actionBar, false,
					actionBarHelper.getLabel(this, "list"));

			ActionBarHelper.applyStyle( this, actionBar, lastRotation);
		}

		// allow us to add context menu options
		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingView = (View) findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		// When state is restored, showingInfo becomes true if dialog 2 was open or a track info
		// fetch was pending, and that changes the load age below.
		if (savedInstanceState != null) {
			showingInfo = showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showingInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Re-applying the saved status text puts the title line back as it was.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressShowing = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;

		// If the manager is not loading, an expandable playlist is loaded through it with a day's
		// age limit, or 0 when track info was showing or pending. A non-expandable one is built
		// here from the resource arrays and shown at once.
		if (!Radio100113_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio100113_track_types, R.array.Radio100113_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				boolean alwaysExpand = !showingTrackInfo && !showingInfo;
				loadPlaylist(alwaysExpand ? 86400000L : 0L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setFolder("Radio100113/radio_playlist_223351_137436_100113")
						.setResources(this, R.array.Radio100113_track_files,
								R.array.Radio100113_track_titles,
								R.array.Radio100113_track_descriptions,
								R.array.Radio100113_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// A load is already running, so the playlist stays null here. Expandability is
			// recomputed only without saved state, since saved state restored it above, and the
			// spinner shows if the manager is expanding.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio100113_track_types, R.array.Radio100113_track_files);
			}

			if (Radio100113_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActivityUtil.init(this);

		// store rotation to enable detection of rotation change
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if( display != null ) {
		    displayRotation = display.getRotation();
		}	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo audio_menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// listOffset is added here only to find the item, and the raw adapter position becomes the
		// item id, so onContextItemSelected adds the offset again. Rows outside the playlist get
		// no entries. Track info needs a non-null item, and the ringtone entry also needs a phone
		// radio.
		int position = audio_menuInfo.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item == null) {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			} else {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, audio_menuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			}

			if (ringtoneAllowed && isPhoneIdle()) {
				menu.add(1, audio_menuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, audio_menuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, audio_menuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, audio_menuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case 0:
			dlg = DialogFactory.createDialog(this);
			break;

		case 2:
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can fill and read it. Both OK and cancel clear showingTrackInfo.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dismissDialog(2);
									showingTrackInfo = false;
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}

					}).create();
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dlg = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Cancelling the progress dialog stops the pending fetch and forgets the
						// item, so it is not saved and fetched again after recreation.
						public void onCancel(DialogInterface dialog) {
							if (pendingTask != null) {
								pendingTask.cancel(true);
								pendingTask = null;
								trackInfoItem = null;
							}
						}
					});
			break;

		default:
			dlg = super.onCreateDialog(id);
		}
		return dlg;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu options_menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();

		// add playlist items
		inflater.inflate(R.menu.radio_list_options_menu, options_menu);
		// shareInMenu is false as initialized, so the share item is removed and the provider setup
		// runs only when it is true.
		if (shareInMenu) {
			MenuItem item = options_menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareAction = (ShareActionProvider) item.getActionProvider();
				if (shareAction != null) {
					shareAction.a("share_history.xml");
					shareAction.a(createShareIntent());
				}
			}
		} else {
			options_menu.removeItem(R.id.share);
		}
		
		// add common action bar items
		inflater.inflate(R.menu.default_options_menu, options_menu);
		// The refresh item is kept only when needRefreshAction is set. A spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = options_menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			options_menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(options_menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		// cancel a pending track info task
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	//
	// controls
	//

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Rows map to playlist indices through listOffset, and negative results are ignored.
		int trackPosition = position + listOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The list position is saved first, so refreshListAdapter can restore it once the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// list menu
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// The shuffle items leave handled false, so after the mode is set the item still
			// reaches ActionBarHelper and the superclass.
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through like the shuffle items.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if( playlist != null ) {
				AudioService service = audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			handled = true;
			break;
		}

		// use actionbar as fallback
		if( !handled && ActionBarHelper.handleMenuItem(this, menuItem) ) {
			handled = true;
		}
		
		return handled || super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Persists the list position and current track in preferences each time the activity
		// leaves the foreground.
		savePlaybackState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			// Each section of dialog 2 is filled from the trackInfo fields. The title falls back
			// to track_has_no_title. Artist, album, year, shoutcast and description each show
			// heading, line and text only when their text is non-empty.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutCastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutCastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutCastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutCastHeadingView != null) {
						shoutCastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutCastLineView != null) {
						shoutCastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutCastView != null) {
						shoutCastView.setText(trackInfoShoutcast);
						shoutCastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutCastHeadingView != null) {
						shoutCastHeadingView.setVisibility(View.GONE);
					}
					if (shoutCastLineView != null) {
						shoutCastLineView.setVisibility(View.GONE);
					}
					if (shoutCastView != null) {
						shoutCastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the new text is laid out,
							// restoring the offset saved before recreation.
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.smoothScrollTo(0,
											trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
			break;

		case 3:
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// streams get their metadata from the server
				if (item.getType().isStream()) {
					if (isNewTrack(item.getUri())) {
						trackInfoItem = item;

						StreamInfoCallback callback = new StreamInfoCallback(this,
								item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfoLater(item, StreamInfo.empty());
					}
				} else {
					// set up data fetch
					trackInfoItem = item;
					FileInfoCallback callback = new FileInfoCallback(this,
							item);
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						pendingTask = task;
						try {
							String trackFileName = item.getUri();
							// Asset paths are relative to the playlist folder: folder "tracks" and
							// URI "intro.mp3" open "tracks/intro.mp3". An empty or missing folder
							// leaves the URI as it is.
							String folderName = playlist != null ? playlist.getFolder() : null;
							if ((folderName != null)
									&& !"".equals(folderName)) {
								trackFileName = folderName + '/' + trackFileName;
							}
							task.execute(getAssets()
									.openFd(trackFileName));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared. Then, on
							// the main thread, the progress dialog is removed and the URI is
							// reported in a toast.
							e.printStackTrace();
							pendingTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										removeDialog(3);
										CharSequence errorMessage = getString(
												R.string.notify_exception,
												item.getUri());
										Toast.makeText(Radio100113.this,
												errorMessage,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					} else {
						FileMetadataTask task = new FileMetadataTask(callback);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without an item nothing can be fetched, so the progress dialog is removed and an
				// error toast is shown.
				if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							removeDialog(3);
							CharSequence errorMessage = getString(
									R.string.notify_exception,
									"Track info failed: no track given.");
							Toast.makeText(Radio100113.this, errorMessage,
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only managed playlists are refreshed. An EXPANDED status re-runs the expansion, a SAVED
		// one reloads the file with the day-long age limit, and other statuses leave the list as
		// it is.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio100113_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000L;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// reset scroll position
			getListView().onRestoreInstanceState(listState);
			// Cleared so later resumes do not jump back to the old scroll position.
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// The item is saved only while a fetch is pending, so onCreate can tell that track info
		// was in progress.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the dialog is shown. Otherwise nothing is
		// stored, and onCreate restores 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState
				.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressShowing);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.updateStyle( getSupportActionBar(), lastRotation );

		// set up preferred player type
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binding starts here only once per visible period. serviceBindRequested stays set until
		// onStop unbinds, and playTrack may already have started a bind.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev137436.app223351.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio100113$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio100113$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio100113$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Before the connection arrives, audioService is null and this does nothing.
		// onServiceConnected refreshes again once a playlist is present.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Expandable playlists are saved on every stop unless the manager is already saving.
		if (playlistExpandable
				&& !Radio100113_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// unbind service
		if (serviceBound) {
			// Clearing both flags lets the next onStart bind again.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		// unregister intent receivers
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

		// clear UI references to avoid leaks
		trackTitleView = null;
		// setTrackTitle and resetProgress look the views up again later. Until resetProgress runs,
		// position broadcasts update only the time label.
		seekBar = null;

		// Drops any spinner and clears progressShowing, so no pending spinner request is saved.
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Determines if the ringtone option applies to this device
	 * 
	 * @return false only if the telephony manager reports no phone radio
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null)
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Creates a share intent
	 * 
	 * @return the intent
	 */
	private Intent createShareIntent() {
		String text = "";
		// While the service is active, the text comes from its now-playing line, skipping empty or
		// no_track text, plus the current item's URI when it has a link. Otherwise the playlist's
		// current item is described. Example: now playing "Song A" with a linked item gives the
		// listening_to text for "Song A", a space, then the URI.
		if ((audioService != null) && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0)
					&& !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.hasLink()) {
				if (text.length() > 0) {
					text += ' ';
				}
				text += item.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				text = describeItem(playlist.getCurrentItem());
			}
		}
		
		// With nothing to describe, the share text names the app instead.
		if( text.length() == 0 ) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, lastRotation));
		}
			
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	final void updateNowPlaying() {
		// Runs only when the service plays this playlist. The title is written only while
		// trackTitleView is null, so repeated calls leave text set by the receivers alone. An
		// active service's position sets the time label, with -1 shown as 0:00, and while playing
		// the updater starts after one second.
		if ((audioService != null) && (isPlayingFromPlaylist())) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying()
						&& (currentTimeView != null)) {
					currentTimeView.postDelayed(timeUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	void showTimeView() {
		// Cancels a pending delayed hide before showing the label. It needs both the timer and a
		// looked-up view.
		if ((progressTimer != null) && (currentTimeView != null)) {
			progressTimer.cancel();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress() {
		// Looking the seek bar up here also makes it available to position broadcasts. The bar and
		// label are then rewound to zero.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void hideTimeViewLater() {
		// Starts the delayed hide. The runnable below makes the label INVISIBLE, so it keeps its
		// layout space.
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	DelayedHider progressTimer = new DelayedHider(new Runnable() {
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(View.INVISIBLE);
			}
		}
	});

	Runnable timeUpdater = new Runnable() {
		public void run() {
			AudioService service = audioService;
			if (service != null) {
				// Polling stops once the service is unbound or gone. Otherwise the label is
				// refreshed every 200 ms while playing, and a position of -1 shows 0:00.
				if (!serviceBound) {
					return;
				}

				boolean playing = service.isPlaying();
				int time = service.getPosition();
				if (time != -1) {
					setTimeText(TimeFormatter.format(time));
				} else {
					setTimeText("0:00");
				}

				if (playing) {
					// set up for next update
					if (currentTimeView != null) {
						currentTimeView.postDelayed(this, 200);
					}
				}
			}
		}
	};
}
