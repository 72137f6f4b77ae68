/*
 * A list activity that shows one radio playlist and controls its playback through a bound
 * AudioService. onCreate builds the playlist from resource arrays or, when its tracks are
 * expandable, asks Radio100121_PlaylistManager to load a saved copy; the PlaylistManagerReceiver
 * then swaps that playlist in and syncs it to the service. onStart binds the service and registers
 * three broadcast receivers, and onStop unregisters them, unbinds and saves the playlist, so
 * service-driven screen updates happen only between those calls. Playback commands reach the
 * service as intents, while isPlayingOurPlaylist gates the screen state that should follow the
 * service. fillTrackInfo writes the trackInfo fields that onPrepareDialog displays, and the
 * saved-instance bundle carries them across recreation.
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
import android.text.format.DateUtils;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so the transport buttons wired in onCreate, and any others
 * routed here, share onClick.
 */
public class Radio100121 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
     * the two track info dialogs.
     */
    private static final int DIALOG_SAVE_MEDIA = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu group ids.
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    /**
     * The group id selects the action in onContextItemSelected, and the item id carries the list
     * position.
     */
    private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD = 11;
    private static final int MENU_GROUP_DOWNLOAD_ONTO_SDCARD = 12;
    private static final int MENU_GROUP_DELETE_CACHE = 13;
    /**
     * These groups and the download and cache groups are handled in onContextItemSelected, but
     * onCreateContextMenu adds only track info, ringtone, notification, alarm and share items.
     */
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_AUTOPLAY = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_CLEAR_CACHE = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;

    /**
     * Named shared preferences holding the playlist and repeat modes, separate from the
     * activity-private getPreferences file that holds scroll position and player state.
     */
    private static final String SHARED_PREFS_NAME = "com.mivorio.dev137436.app223351.AudioActivity";
    private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Keys in the getPreferences file: savePlaybackPosition writes all four, and refreshList reads
     * back the list index and top.
     */
    private static final String PREF_KEY_LIST_INDEX = "listIndex";
    private static final String PREF_KEY_LIST_TOP = "listTop";
    private static final String PREF_KEY_PLAYER_STATE = "playerState";
    private static final String PREF_KEY_CURRENT_TRACK = "currentTrack";
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Saved-instance bundle keys, written by onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String BUNDLE_KEY_LIST_STATE = "listState";
    private static final String BUNDLE_KEY_GETTING_TRACK_INFO_ITEM = "GettingTrackInfo";
    private static final String BUNDLE_KEY_BAD7_RESULT = "LastBad7Html";
    private static final String BUNDLE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String BUNDLE_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_KEY_LIST_REFRESH_IN_PROGRESS = "StartProgressWhenActionReady";
    private static final String BUNDLE_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String BUNDLE_KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String BUNDLE_KEY_STATUS_TEXT = "StatusText";

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
    private static boolean firstRun = true;
    /**
     * Created with the activity, so it is bound to the creating thread's looper, the main thread;
     * posted runnables run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * -1 means not yet read; onCreate fills it from ActionBarHelper.getMode on first creation.
     */
    int listMode = -1;
    private PlaybackType preferredStreamMode = PlaybackType.STREAM;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string to
     * decide whether to blank the title, and it is saved in the bundle.
     */
    String statusText;
    /**
     * True when the track resources contain expandable tracks; this selects the manager-based load
     * and save path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    // audio control related stuff.
    Playlist playlist;
    /**
     * Null until the service connection supplies it; onDestroy clears it, and most callers check
     * it for null first.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    private ImageView backgroundView;
    private Toast toast = null;
    private TextView trackTitleView;
    TextView timeText;
    SeekBar seekBar;
    /**
     * serviceBound records a live binding and bindRequested a bind in flight; together they stop
     * onStart from binding twice, and onStop unbinds when either is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Gate both the adding of the matching context menu items and their handling; only sharing
     * starts enabled.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;
    private boolean showShareAction = false;
    boolean hasSharingEnabled = false;
    private MenuItem refreshItem;
    /**
     * Records a spinner request that came before the refresh menu item existed;
     * onCreateOptionsMenu replays it once the item is found.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action; set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Added to list view positions before they index the playlist, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * List view state parcel, held from onRestoreInstanceState until onResume applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * When true, the next refreshList with a bound service may start track 0; onCreate resets it
     * to false.
     */
    boolean pendingSync;
    /**
     * Volatile, so a write from any thread is visible to isNewMetadata and to onSaveInstanceState.
     */
    volatile String lastMetadataHtml;
    /**
     * Item whose info dialog is loading. It is saved in the bundle, so a recreated activity treats
     * the details as still pending.
     */
    AudioItem pendingItem;
    /**
     * Running info load task; applyTrackInfo and the asset error path clear it, and onDestroy
     * cancels it.
     */
    InfoTask loadTask;
    private int lastRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance during a configuration change, and reset in onPause.
     */
    boolean configChanging;
    boolean pendingFlag;
    private Radio100121$AudioServiceReceiver audioReceiver;
    private Radio100121$SetRingtoneReceiver ringtoneReceiver;
    private Radio100121$PlaylistManagerReceiver playlistReceiver;
    /**
     * Connection callbacks that get this activity so they can fill audioService and cacheService.
     */
    private ServiceConnection audioConnection = new PlaybackConnection100121(this);
    private ServiceConnection cacheConnection = new CacheConnection100121(this);
    /**
     * Blinks the time indicator for paused playback; startBlinking and stopBlinking start and stop
     * it.
     */
    DelayedHider updateTimer = new DelayedHider(new IndicatorBlinker100121(this));
    /**
     * Posted on timeText one second after updateNowPlayingUi whenever the service is playing.
     */
    Runnable progressUpdater = new PlaybackProgressUpdater100121(this);

    /**
     * Cancelled and dropped in onStop.
     */
    private BackgroundTask metadataTask;

    // For track info dialog
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and searched by
     * onPrepareDialog and onSaveInstanceState; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * onPrepareDialog fills the info view only while this is true; it is saved in the bundle.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState and restored from the
     * bundle.
     */
    int trackInfoScrollY;

    ArtworkTask trackInfoTask;

    /**
     * Builds the "listening to" text for one item. Example: title "Station", track title "Song",
     * no album and artist "Band" give "Station (Song, Band)". When the uri is shareable it follows
     * after a space, and a non-empty text passes through R.string.listening_to. A null item gives
     * an empty string.
     */
    private String describeTrack(AudioItem item) {
        String str = "";

        if (item != null) {
            str = item.getTitle();
            // If we have track metadata, append it to the returned string.
            if ((str != null) && (str.length() > 0)) {
                String trackTitle = item.getTrackTitle();
                String trackAlbum = item.getTrackAlbum();
                String trackArtist = item.getTrackArtist();
                boolean hasTitle = (trackTitle != null) && (trackTitle.length() > 0);
                boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
                boolean hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
                if (hasTitle || hasAlbum || hasArtist) {
                    // Append the available metadata in parentheses, comma separated.
                    str += " (";
                    if (hasTitle) {
                        str += trackTitle;
                        if (hasAlbum) {
                            str += ", " + trackAlbum;
                        }
                        if (hasArtist) {
                            str += ", " + trackArtist;
                        }
                    }
                    else if (hasAlbum) {
                        str += trackAlbum;
                        if (hasArtist) {
                            str += ", " + trackArtist;
                        }
                    }
                    else if (hasArtist) {
                        str += trackArtist;
                    }

                    str += ")";
                }
                if (item.hasShareableUri()) {
                    if (str.length() > 0) {
                        str += " ";
                    }
                    str += item.getUri();
                }
            }
            else {
                // With no title, the uri alone is used whether or not it is shareable; a null or
                // empty uri leaves the text empty, so the method returns "".
                String albumTitle = item.getUri();
                if ((null != albumTitle) && (albumTitle.length() > 0)) {
                    str = item.getUri();
                }
                else {
                    str = "";
                }
            }
        }
        String retval = (str.length() > 0) ? getString(R.string.listening_to, str) : "";

        return retval;
    }

    /**
     * Asks SetRingtoneService to install the item at position as a sound of soundType, a
     * RingtoneManager TYPE_ constant, passing the item, the playlist folder and the type. It
     * refuses with a toast when external storage is not mounted, there is no playlist, the index
     * is invalid, the item is a live stream, or a ringtone is requested on a device without
     * telephony. The refusal messages call ringtoneTypeLabel, which throws for types other than
     * ringtone, notification or alarm.
     */
    private void setAsSound(int position, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An out-of-range position becomes a null item and an error toast instead of an
                // exception.
                AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getMediaDescriptor().isLiveStream()) {
                        String s = getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(soundType));
                        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String s = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(soundType));
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the manager a LOAD request for Radio100121_playlist.json with maxAgeInMillisecs as the
     * MAX_AGE_MILLISECS extra; the playlist receiver handles the LOADED or NOT_LOADED answer.
     */
    private void startPlaylistLoad(long maxAgeInMillisecs) {
        Intent expandIntent = new Intent("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.action.LOAD", null, this, Radio100121_PlaylistManager.class);
        expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100121_playlist.json");
        expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
        startService(expandIntent);
    }

    /**
     * Points the adapter at the current playlist, creating a PlaylistAdapter on first use, then
     * restores the scroll position stored by savePlaybackPosition. A null listView makes it do
     * nothing. With pendingSync set and both a playlist and a service present, it starts track 0
     * when the service is stopped, or paused on a playlist from another source, and then clears
     * pendingSync.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() != null) {
                // The adapter is always cast to PlaylistAdapter, so any other adapter type set on
                // this list would throw here.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            else {
                PlaylistAdapter adapter;
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio100121);
                setListAdapter(adapter);
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 put the first row at the top when nothing was saved.
                int index = prefs.getInt(PREF_KEY_LIST_INDEX, 0);
                int top = prefs.getInt(PREF_KEY_LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (pendingSync && (playlist != null) && (audioService != null)) {
                boolean knownPlaylist = playlist.isSameSource(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !knownPlaylist)) {
                    // Start with the first track.
                    playTrack(0);
                }
                // Cleared only when playlist and service were both present, so a request made
                // before binding waits for a later refreshList.
                pendingSync = false;
            }
        }
    }

    /**
     * Completion path of an info load: the task and pending item are cleared first, so
     * onSaveInstanceState no longer persists them, then PlayItemRunnable is posted to the UI
     * thread with the result.
     */
    void applyTrackInfo(AudioItem item, StreamInfo info) {
        loadTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayItemRunnable(this, item, info));
        }
    }

    /**
     * Turns an item and fetched stream info into the dialog strings. Info that is neither null nor
     * the StreamInfo.empty() instance (compared by reference) adds the current song two line
     * separators below the title, and lists status, current and unique, peak and maximum listeners
     * and bitrate, one per line; status 0 reads as offline. Example: title "Station", song "Song"
     * gives "Station", two separators, then "Song". Otherwise only the title is kept and the
     * stream block is empty. Artist, album and year are always blanked, which hides their dialog
     * rows.
     */
    void fillTrackInfo(AudioItem item, StreamInfo info) {
        if ((info != null) && (info != StreamInfo.empty())) {
            String newline = System.getProperty("line.separator");
            if (info.getCurrentSong().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getCurrentSong();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append((info.getStatus() != 0)
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies mode to the activity playlist and to the service's playlist, which can be a
     * different object, saves it under PLAYLIST_MODE and shows msg when it is not empty. commit
     * writes synchronously on the calling thread.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String msg) {
        if (playlist != null ) {
            playlist.setPlaylistMode(mode);
        }
        Playlist ap = (audioService != null) ? audioService.getPlaylist() : null;
        if (ap != null) {
            ap.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if ((msg != null) && (msg.length() > 0)) {
            showToast(msg);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service gets the mode through its own setter. The
     * stored REPEAT_MODE value is what onClick reads to advance the repeat button.
     */
    private void setRepeatMode(RepeatMode repeatMode, String s) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if ((s != null) && (s.length() > 0)) {
            showToast(s);
        }
    }

    /**
     * Shows exactly one of the play and pause buttons, and looks each up on first use.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Forced false when the service plays another playlist, so this screen then offers play
        // rather than pause.
        playing = playing && isPlayingOurPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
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
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the uri is not empty, and the file at the cache
     * path for that uri exists on disk.
     */
    boolean isCached(String uri) {
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null string that differs from lastMetadataHtml; onPrepareDialog passes the
     * item uri here to decide whether to fetch stream metadata again.
     */
    boolean isNewMetadata(String html) {
        boolean retval = ((html != null) && !html.equals(lastMetadataHtml));

        return retval;
    }

    /**
     * Selects trackIndex in the playlist and, when a service exists, gives it the playlist,
     * refreshes it, turns autoplay off and sends the play action with TRACK_INDEX. A service
     * object without a live binding is bound with the same intent; otherwise the now-playing UI is
     * refreshed at once. Nothing reaches the service when audioService is null.
     */
    void playTrack(int trackIndex) {
        // Send start intent, pass it a reference to the playlist and
        // currently selected track for starters.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The item comes through the list adapter, so an adapter must already be set before this
        // runs.
        AudioItem selected = (AudioItem) getListAdapter().getItem(trackIndex);
        if ((null != selected) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoPlay(false);

            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            audioIntent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", trackIndex);
            startService(audioIntent);
            // updateNowPlayingUi rewrites the title only while trackTitleView is null, so clearing
            // it here makes the new track's text show.
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlayingUi();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the currently playing item selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                // When the service holds a playlist other than this activity's, it is replaced
                // only if that playlist isSameSource newPlaylist. Any unrelated playlist is kept, and
                // this returns without touching the service.
                if (!current.isSameAs(playlist)) {
                    if (!current.isSameSource(newPlaylist)) {
                        return;
                    }
                    // Decides which item the service is playing: current's own index is trusted
                    // when it still holds the service's current item; otherwise the item is
                    // searched in newPlaylist, first by item and then by uri. Example: current
                    // index 3 holding the playing item gives 3. No current item gives -1.
                    int index = current.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An invalid index, -1 or beyond the list, leaves newPlaylist's own current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Runs whenever the service had a playlist, including when it was this activity's
                // own, so the new playlist starts with the service's playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    // Helper method to create toasts if we need to.
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display label; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeLabel(int soundType) {
        String result;

        switch(soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return result;
    }

    /**
     * Looks the time view up on first use; when the layout has no such view the call does nothing.
     */
    void setTimeText(final String text) {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * statusText is updated even when no title view is found, so the saved bundle and the
     * receivers' no-track checks still see the latest text.
     */
    final void setTrackTitle(String msg) {
        statusText = msg;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(msg);
        }
    }

    /**
     * Builds a new playlist under the fixed name. Its track resources go to the manager as intent
     * extras rather than to the builder. It registers the playlist as the manager's current one,
     * sends an EXPAND request that also saves to Radio100121_playlist.json, and shows the refresh
     * spinner. If the builder returns null, a toast is shown and the list is refreshed with the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio100121_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        expander = expander.setName("Radio100121/radio_playlist_223351_137436_100121");
        Playlist p = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();

        if (p != null) {
            Radio100121_PlaylistManager.setCurrentPlaylist(p);
            expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID", R.array.Radio100121_track_files);
            expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio100121_track_titles);
            expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio100121_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio100121_track_types);

            expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100121_playlist.json");
            expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Picks the mode from the activity playlist, then the service, then the value AudioService has
     * saved, in that order of preference.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            mode = (playlist != null)
                    ? playlist.getPlaylistMode()
                    : ((audioService != null) ? audioService.getPlaylistMode() : AudioService.getSavedPlaylistMode(this));
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset for refreshList to restore with
     * setSelectionFromTop. Example: row 12 scrolled up by 40 pixels saves index 12 and top -40.
     * Player state and current track are added when a playlist exists.
     */
    private void savePlaybackPosition() {
        final int listIndex = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        // An empty list has no first child, so the offset falls back to 0.
        final int listTop = firstChild == null ? 0 : firstChild.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(PREF_KEY_LIST_INDEX, listIndex);
                editor.putInt(PREF_KEY_LIST_TOP, listTop);
                if (playlist != null) {
                    editor.putString(PREF_KEY_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(PREF_KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Gate for all playback UI. True only when the service is known and holds a playlist that
     * isSameSource this one.
     */
    final boolean isPlayingOurPlaylist() {
        boolean result = ((audioService != null) && (playlist != null) && playlist.isSameSource(audioService.getPlaylist()));

        return result;
    }

    /**
     * Does nothing until timeText has been looked up; otherwise it stops the blinker and leaves
     * the time visible in case a blink hid it.
     */
    void stopBlinking() {
        if ((updateTimer != null) && (timeText != null)) {
            updateTimer.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a device that reports PHONE_TYPE_NONE counts as lacking telephony; a missing
     * TelephonyManager is treated as having it.
     */
    private boolean hasTelephony() {
        boolean result = false;

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
            result = true;
        }

        return result;
    }

    /**
     * Builds the text to share. The first choice is the service's now-playing text, unless it is
     * the no-track string, plus the current item's shareable uri; this branch runs even when the
     * service plays another playlist. Without a current service track it describes the playlist's
     * current item. With nothing at all it shares "listening to" plus the action bar title.
     */
    private Intent createShareIntent() {
        String str = "";

        // If using the service layer, use info from there...
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String currentTitle = audioService.getNowPlayingText();
            if ((currentTitle != null) && (currentTitle.length() > 0) && !currentTitle.equals(getString(R.string.no_track))) {
                str = getString(R.string.listening_to, currentTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.hasShareableUri()) {
                if (str.length() > 0) {
                    str += " ";
                }
                str += item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            str = describeTrack(playlist.getCurrentItem());
        }
        if (str.length() == 0) {
            // Nothing to describe, so fall back to the title.
            final String albumName = ActionBarHelper.getTitle(this, listMode);
            str = getString(R.string.listening_to, albumName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, str);

        return shareIntent;
    }

    /**
     * With the menu item present, the spinner shows now and the flag is cleared. Otherwise the
     * flag makes onCreateOptionsMenu start the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }

    /**
     * Looks the seek bar up on first use, since onStop sets the field to null, then zeroes it and
     * the time text.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Clears the pending flag too, so onCreateOptionsMenu does not restart a spinner that has
     * already been stopped.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    final void updateNowPlayingUi() {
        // Update the title, time and buttons to reflect the current play state.
        if ((audioService != null) && isPlayingOurPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only when the view is not cached yet; playTrack and onStop
                // clear the cache to force a rewrite.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // -1 from the service means no known position, which shows as "0:00".
                int endTime = audioService.getPosition();
                if (endTime != -1) {
                    setTimeText(TimeFormatter.format(endTime));
                }
                else {
                    setTimeText("0:00");
                }
                // Kick off a time update if we're playing right now..
                if (audioService.isPlaying()) {
                    if (timeText != null) {
                        // Posted once per call, one second out; progressUpdater is expected to
                        // keep the time moving after that.
                        timeText.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed to the manager before the SAVE intent goes out, so that request saves
     * this activity's playlist.
     */
    final void savePlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.action.SAVE", null, this, Radio100121_PlaylistManager.class);
        expandIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100121_playlist.json");
        Radio100121_PlaylistManager.setCurrentPlaylist(playlist);
        startService(expandIntent);
    }

    /**
     * Starts the DelayedHider, which drives IndicatorBlinker100121 to blink the time indicator.
     */
    void startBlinking() {
        if (updateTimer != null) {
            updateTimer.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * The tracker is told about the back press before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

    /* This handler handles events routed in from buttons on the screen. */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.prev:
                    // Previous and next go to the service only when it plays this playlist;
                    // otherwise they just move this playlist's selection and redraw the rows.
                    if (isPlayingOurPlaylist()) {
                        // If audioService is alive, send "previous" command to it.
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingOurPlaylist()) {
                        // If audioService is alive, send "next" command to it.
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                // Plays the playlist's current index, or 0 with no playlist, with PLAYER_TYPE 3.
                // The service is handed this playlist first, so a different service playlist is
                // replaced.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        // If audioService is alive, start the currently selected track.
                        Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        final int trackToPlay = (playlist != null) ? playlist.getCurrentIndex() : 0;
                        audioIntent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", trackToPlay);
                        audioIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
                        startService(audioIntent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL switches to SEQUENTIAL; only SEQUENTIAL
                    // switches to SHUFFLE.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    // The repeat state is read from preferences, not from the playlist, and moves
                    // OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A missing value counts as
                    // OFF, and a stored unknown name makes valueOf throw.
                    RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_KEY_REPEAT_MODE, RepeatMode.OFF.name()));
                    switch(mode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The item id is the list position that onCreateContextMenu stored, and the group id selects
     * the action. Id -1 goes straight to super. Otherwise listOffset is added, each handled group
     * returns true, and an unknown group is passed to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;
        int position = menuItem.getItemId();
        if (position != -1) {
            position += listOffset; // adjust for list offset..
            switch (menuItem.getGroupId()) {
                case MENU_GROUP_SET_RINGTONE:
                    if (allowRingtone) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_GROUP_SET_NOTIFICATION_SOUND:
                    if (allowNotificationSound) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_GROUP_SET_ALARM_SOUND:
                    if (allowAlarmSound) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_GROUP_SHARE:
                    if (allowShare) {
                        AudioItem item = null;
                        Intent shareIntent = null;
                        if (playlist != null) {
                            item = playlist.getItem(position);
                            if (item != null) {
                                String str = describeTrack(item);
                                if (str.length() == 0) {
                                    // Nothing to describe, so fall back to the title.
                                    final String albumName = ActionBarHelper.getTitle(this, listMode);
                                    str = getString(R.string.listening_to, albumName);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, str);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // PLAY and AUTOPLAY take the same path through playTrack.
                case MENU_GROUP_PLAY:
                    playTrack(position);
                    break;

                case MENU_GROUP_AUTOPLAY:
                    playTrack(position);
                    break;

                case MENU_GROUP_PAUSE:
                    if ((audioService != null) && (playlist != null)) {
                        // Pause and stop act only when the chosen row is the current track of this
                        // playlist while the service holds it.
                        boolean positionMatch = (playlist != null) && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (positionMatch) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case MENU_GROUP_STOP:
                    if ((audioService != null) && (playlist != null)) {
                        boolean positionMatch = (playlist != null) && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (positionMatch) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            pendingItem = item;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case MENU_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(position);
                        // Only remote items that are not live streams can be downloaded.
                        if ((item != null) && item.isRemote() && !item.getMediaDescriptor().isLiveStream()) {
                            if (cacheService != null) {
                                // A bound cache service is called directly; otherwise an intent
                                // starts it. The two download groups differ only in the last
                                // argument or the AUTOPLAY extra, true here and false below.
                                cacheService.download(item.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_DOWNLOAD_ONTO_SDCARD:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(position);
                        if ((item != null) && item.isRemote() && !item.getMediaDescriptor().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_DELETE_CACHE:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            // Runs only when the cache service is bound; there is no intent
                            // fallback for cancelling.
                            cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;

                case MENU_GROUP_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(item.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_CLEAR_CACHE:
                    if ((audioService != null) && (playlist != null)) {
                        boolean cleared = false;
                        // If the row is the service's current track, the service is released
                        // before the cached progress is reset. Otherwise progress is reset only
                        // when the cache service is bound. The rows are redrawn only when
                        // something was reset.
                        boolean playlistMatch = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playlistMatch) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.release();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            cleared = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            cleared = true;
                        }
                        if (cleared) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Inflates the layout and controls, wires the buttons, then restores the bundle. After that it
     * either starts a playlist load, builds the playlist at once, or waits for the manager's own
     * running load, and finally records the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own layout id.
            controlsStub.setInflatedId(-1);
            View controlsRoot = controlsStub.inflate();
            if (controlsRoot == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) controlsRoot.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // If ColorParser rejects the string, the title keeps its layout color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException e) {
                        // eat this.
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


        if (listMode == -1) {
            listMode = ActionBarHelper.getMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, actionBarHelper.getOption(this, "list"));
            ActionBarHelper.applyMode(this, actionBar, listMode);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        // Make the background semi-transparent if we have it.
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean showDetails = false;
        // Check to see if we've got saved state from a prior run, and restore
        // accordingly.
        if (savedInstanceState != null) {
            // A pending info item also counts as showing details, which changes the load age
            // chosen below.
            showDetails = showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
            lastMetadataHtml = savedInstanceState.getString(BUNDLE_KEY_BAD7_RESULT);
            final String msg = "got mLastBad7Html: " + lastMetadataHtml;
            pendingItem = (AudioItem)savedInstanceState.getParcelable(BUNDLE_KEY_GETTING_TRACK_INFO_ITEM);
            if (pendingItem != null) {
                showDetails = true;
            }
            trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
            // The title is restored only when a status text was saved.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(BUNDLE_KEY_LIST_REFRESH_IN_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_PLAYLIST_EXPANDABLE);
        }
        // Cleared on each creation, so refreshList does not start playback by itself.
        pendingSync = false;

        boolean playlistLoading = Radio100121_PlaylistManager.isLoadingOrExpanding(this);

        // While the manager is loading or expanding, the list stays empty until the playlist
        // receiver delivers a playlist.
        if (!playlistLoading) {
            playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Radio100121_track_types, R.array.Radio100121_track_files);
            if (playlistExpandable) {
                // Load the saved playlist; while track info is shown, accept any age.
                needRefreshAction = true;
                // Example: a fresh start passes DAY_IN_MILLIS; recreation with an info dialog open
                // passes 0.
                long maxAge = (!showingTrackInfo && !showDetails) ? DateUtils.DAY_IN_MILLIS : 0L;
                startPlaylistLoad(maxAge);
            }
            else {
                // Playlists without expandable tracks are built here directly from the four
                // resource arrays and shown at once.
                playlist = new PlaylistExpander(this)
                    .setName("Radio100121/radio_playlist_223351_137436_100121")
                    .setTrackResources(this,
                        R.array.Radio100121_track_files,
                        R.array.Radio100121_track_titles,
                        R.array.Radio100121_track_descriptions,
                        R.array.Radio100121_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(this.getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        else {
            // Playlist is loading, don't populate the list view yet.
            if (savedInstanceState == null) {
                // Only a first creation computes these; on recreation the bundle values are kept.
                needRefreshAction = playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Radio100121_track_types, R.array.Radio100121_track_files);
            }
            if (Radio100121_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.activityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityUtil.setup(this);
        Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Uses the unadjusted info.position as the item id, so onContextItemSelected adds listOffset
     * exactly once. A position outside the playlist gets no header and no items. Ringtone also
     * needs telephony, and the other items follow their allow flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset; // adjust for list offset, if any..
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (allowRingtone && hasTelephony()) {
                menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotificationSound) {
                menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound) {
                menu.add(MENU_GROUP_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialogs shown with showDialog are created here and refilled in onPrepareDialog. The info
     * view is kept in a field so onPrepareDialog can fill it, and the OK and cancel listeners get
     * this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new ProgressCancelListener100121(this));
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogClickReset100121(this));
                builder.setOnCancelListener(new DialogCancelReset100121(this));
                dialog = builder.create();
                break;

            case DIALOG_SAVE_MEDIA:
                dialog = DialogFactory.createDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share action is kept only when showShareAction is set. Its provider gets the history
     * file name and a share intent built now, so the text reflects the moment the menu was
     * created. The refresh item is kept only when needRefreshAction is set, and a spinner request
     * that came earlier is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.a(SHARE_HISTORY_FILE_NAME);
                    Intent intent = createShareIntent();
                    provider.a(intent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info load and drops the service, the pending item and the background
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        AudioService service = audioService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Rows whose adjusted position is negative are ignored; any other row starts playback through
     * playTrack.
     */
    @Override
    protected void onListItemClick(final ListView lv, final View view, final int position0, final long id) {
        int position = position0 + listOffset; // adjust for list offset.
        if (position >= 0) {
            playTrack(position);
        }
        super.onListItemClick(lv, view, position0, id);
    }

    /**
     * Shuffle items leave result false, so they also pass to ActionBarHelper and super. Repeat
     * items count as handled only when a playlist exists. Refresh saves the scroll position before
     * expanding, so refreshList can restore it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        switch (menuItem.getItemId()){
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;

            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                result = true;
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        // Short-circuit order: ActionBarHelper and super run only when the switch did not handle
        // the item.
        if (result ||
                ActionBarHelper.handleMenuItem(this, menuItem) ||
                super.onOptionsItemSelected(menuItem)) {
            result = true;
        }
        return result;
    }

    /**
     * The scroll position is saved on every pause, so refreshList can restore it after a reload.
     */
    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);
        super.onPause();

        savePlaybackPosition();

        configChanging = false;
    }

    /**
     * Track info shows each row with its heading and divider only when its text is not empty; the
     * title falls back to a "no title" string. The loading dialog picks a loader by item kind:
     * stream metadata for live streams, an asset task for assets and a file task otherwise. Each
     * result returns through a handler that gets this activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)){
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        title.setText(trackInfoTitle);
                    }
                    else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        ScrollView scrollView  = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToEndRunnable100121(this, scrollView));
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
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingItem;
            if (item != null) {
                MediaDescriptor md = item.getMediaDescriptor();

                if (md.isLiveStream()) {
                    // Live streams get their info from the stream's metadata.
                    if (isNewMetadata(item.getUri())) {
                        pendingItem = item;
                        ItemPlaybackListener100121 listener = new ItemPlaybackListener100121(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        loadTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                    else {
                        applyTrackInfo(item, StreamInfo.empty());
                    }
                }
                else {
                    pendingItem = item;
                    ItemInfoHandler100121 infoHandler = new ItemInfoHandler100121(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(infoHandler);
                        loadTask = task;
                        String newUrl = null;
                        try {
                            newUrl = item.getUri();
                            // A non-empty playlist folder prefixes the asset path. Example: folder
                            // "music" and uri "a.mp3" open "music/a.mp3".
                            String subdir = playlist != null ? playlist.getFolder() : null;
                            if (subdir != null) {
                                if (!"".equals(subdir)) {
                                    newUrl = subdir + "/" + newUrl;
                                }
                            }
                            AssetFileDescriptor afd = getAssets().openFd(newUrl);
                            task.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch(IOException e) {
                            // An asset that cannot be opened clears the load state and posts
                            // ShowItemRunnable instead of starting a task.
                            e.printStackTrace();
                            loadTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowItemRunnable100121(this, item));
                            }
                        }
                    }
                    else {
                        FileMetadataTask task = new FileMetadataTask(infoHandler);
                        loadTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (uiHandler != null) {
                // The loading dialog was shown with no pending item, so an error runnable is
                // posted.
                uiHandler.post(new TrackInfoErrorRunnable100121(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: status EXPANDED starts a new expand, SAVED loads the saved
     * copy up to a day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.activityRestarted();
            PlaylistStatus status = Radio100121_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * The list state is held until onResume, which the platform calls after this method, so the
     * list has been set up before the state is applied.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    /**
     * Marks that a configuration change is under way; onPause resets the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The scroll offset is saved only while the info dialog is showing with a view; the other
     * fields are always written, nulls included.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable(BUNDLE_KEY_LIST_STATE, listState);
        if (pendingItem != null) {
            bundle.putParcelable(BUNDLE_KEY_GETTING_TRACK_INFO_ITEM, pendingItem);
        }
        bundle.putString(BUNDLE_KEY_BAD7_RESULT, lastMetadataHtml);
        bundle.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        bundle.putString(BUNDLE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
        bundle.putString(BUNDLE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        bundle.putString(BUNDLE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        bundle.putString(BUNDLE_KEY_TRACK_INFO_YEAR, trackInfoYear);
        bundle.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        bundle.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        bundle.putBoolean(BUNDLE_KEY_LIST_REFRESH_IN_PROGRESS, refreshInProgress);
        bundle.putBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION, needRefreshAction);
        bundle.putBoolean(BUNDLE_KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
        bundle.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
    }

    /**
     * Binds once, guarded by both bind flags, with PLAYER_TYPE 3. Each receiver is registered only
     * when its field is null, so a repeated onStart cannot register it twice. The final
     * updateNowPlayingUi does nothing until a service is known.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.activityStarted(this);

        ActionBarHelper.updateMode(getSupportActionBar(), listMode);
        this.preferredStreamMode = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to audioService if we're not already.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev137436.app223351.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
            final ServiceConnection connection = this.audioConnection;
            this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

        // Hook a receiver to the audio broadcasts, so we can know when playback state
        // is modified/updated.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio100121$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Hook a receiver to the SetRingtone broadcasts, so we can know when
        // ringtone, etc., has been set.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio100121$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio100121$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlayingUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. Unbinds when
     * bound or when a bind is pending, unregisters the receivers and sets their fields to null so
     * onStart registers them again. Cached views are dropped, and the spinner is stopped along
     * with its pending flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio100121_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // clear out the cached title and seekbar views...
        trackTitleView = null;
        seekBar = null;

        // If still animating, stop it..
        hideRefreshProgress();

        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
