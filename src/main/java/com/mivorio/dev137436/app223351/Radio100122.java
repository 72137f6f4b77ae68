/*
 * Shows a radio playlist built from resource arrays and controls playback through a bound
 * AudioService. onCreate either builds the playlist directly or asks the playlist-manager service
 * to load or expand it. The manager answers with broadcasts, and the playlist receiver installs
 * the new playlist here and hands it to the audio service. onStart binds the service and registers
 * three receivers, and onStop saves, unbinds and unregisters them, so broadcasts reach this
 * activity only while it is started. Buttons, menus and the context menu start the service with
 * the action strings it exposes, and a two-dialog flow fetches and then shows track details.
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

public class Radio100122 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Last text passed to setTrackTitle. Receivers compare it with the no_track string, and it is
     * saved and restored with the instance state.
     */
    String statusText;
    private static boolean firstLaunch = true;
    private TextView trackTitleView;
    /**
     * Static, so every instance of the activity shares one helper.
     */
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeIndex = -1;
    private PlaybackType playerMode = PlaybackType.STREAM;
    /**
     * showToast creates this on first use and then reuses it, so a new message replaces the one on
     * screen instead of queuing behind it.
     */
    private Toast toast = null;

    private ImageView albumArtView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Non-null only while the options menu contains the refresh item; the refresh spinner is drawn
     * as that item's action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress is requested before the menu item exists; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean progressPending;
    private Radio100122$PlaylistManagerReceiver playlistReceiver;
    /**
     * True once bindService has been called, whether or not the connection has completed. onStop
     * unbinds when this or serviceBound is set, then clears both.
     */
    private boolean bindRequested = false;

    /**
     * Created along with the activity, so runnables posted to it run on the looper of the thread
     * that constructed the activity.
     */
    private final Handler handler = new Handler();
    private MetadataTask100122 metadataTask;
    /**
     * Context-menu feature switches: the ringtone, notification and alarm entries start disabled,
     * and sharing starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareAvailable = false;
    boolean forceShare = false;

    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    /**
     * Whether the resource arrays describe a playlist the manager must expand. This decides
     * between loading through the manager and building the playlist directly, and whether onStop
     * and onRestart contact the manager.
     */
    private boolean playlistExpandable;

    private Radio100122$AudioServiceReceiver audioServiceReceiver;
    private Radio100122$SetRingtoneReceiver ringtoneReceiver;

    private int displayRotation = -1;
    /**
     * Bound service instance, or null when none is held; almost every playback path checks it
     * before use.
     */
    AudioService audioService;
    boolean serviceReady;
    private ServiceConnection audioConnection = new AudioServiceConnection100122(this);
    AudioCacheService audioCacheService;

    private ServiceConnection playlistConnection = new PlaylistServiceConnection(this);

    /**
     * The playlist shown in the list. The playlist receiver replaces it, and it can be the same
     * object the service holds.
     */
    Playlist playlist;
    /**
     * Added to list rows to get playlist indices, in list clicks and in both context-menu methods.
     */
    private int playlistOffset;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configChanging;
    /**
     * When set, the next updateListAdapter call that finds both a playlist and a service may start
     * track 0 and then clears the flag; onCreate resets it to false.
     */
    boolean needsListRefresh;
    private boolean needRefreshAction;
    /**
     * Hides the time text after a delay; startTimeHider starts it, and stopTimeHider stops it and
     * shows the text again.
     */
    DelayedHider delayedHider = new DelayedHider(new HideCallback(this));
    /**
     * updatePlaybackUi posts this one second later while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    ArtworkTask pendingPlaylistTask;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running track-info task started for dialog 3; onDestroy cancels it, and showTrackMetadata
     * clears it when results arrive.
     */
    InfoTask pendingTask;
    /**
     * Item whose details dialog 3 is fetching. The context menu sets it, and it is saved under
     * GettingTrackInfo so a recreated activity can pick it up again.
     */
    AudioItem pendingItem;
    /**
     * Stream URI that isTrackChanged compares against, saved and restored under the LastBad7Html
     * key. Being volatile, writes are visible to other threads without locking.
     */
    volatile String lastErrorHtml;
    /**
     * When false, playTrackAt binds the service with its play intent; onStop clears it.
     */
    boolean serviceBound = false;

    SeekBar seekBar;

    TextView timeCurrentView;

    private View trackInfoView;
    /**
     * Scroll offset of the track info view; it is saved only while that dialog is showing.
     */
    int trackInfoScrollY;

    /**
     * Builds the share text for one item as "title (album, artist, composer)", keeping only the
     * non-empty parts. The URI is appended when the item allows it. Example: title "Song", no
     * album, artist "A", composer "C" gives "Song (A, C)". With no title only the URI is used, and
     * a null item gives an empty string. A non-empty result passes through the listening_to format.
     */
    private String getListeningText(AudioItem item) {
        String s;
        String text = "";

        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String composer = item.getComposer();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasComposer = composer != null && composer.length() > 0;

                if (hasAlbum || hasArtist || hasComposer) {
                    s += " (";
                    if (hasAlbum) {
                        s += album;
                        if (hasArtist) {
                            s += ", " + artist;
                        }
                        if (hasComposer) {
                            s += ", " + composer;
                        }
                    } else if (hasArtist) {
                        s += artist;
                        if (hasComposer) {
                            s += ", " + composer;
                        }
                    } else if (hasComposer) {
                        s += composer;
                    }
                    s += ")";
                }
                if (item.shareIncludesUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }
            } else {
                s = item.getUri();
                if (s != null && s.length() > 0) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            }
        } else {
            s = "";
        }

        text = (s.length() > 0) ? getString(R.string.listening_to, s) : "";

        return text;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index gives a
     * non-null item, the item is not a live stream, and telephony is present for the ringtone
     * type. The first failing check shows a toast and returns; if all pass, SetRingtoneService is
     * started. Message texts use getRingtoneTypeName, which throws IllegalArgumentException for
     * any type other than ringtone, notification and alarm. The service reports back through the
     * broadcasts the ringtone receiver listens for.
     */
    private void setRingtoneForItem(int selectedPosition, int type) {
        boolean unmounted = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (unmounted) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem = null;
        if (playlist.isValidIndex(selectedPosition)) {
            audioItem = playlist.getItem(selectedPosition);
        }
        if (audioItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (audioItem.getTrackType().isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Only the ringtone type needs a phone radio; notification and alarm sounds are allowed on
        // devices without one.
        if (!isTelephonyActive() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM", audioItem);
        intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
     * Callers pass 86400000 (24 hours) or 0. The answer comes back as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent;
        intent = new Intent("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.action.LOAD", null, this,
                Radio100122_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100122_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Installs the current playlist into the list and restores the scroll position. The first call
     * creates a PlaylistAdapter and later calls swap the playlist into that adapter, so the cast
     * below expects a PlaylistAdapter. A null list view skips everything, including the auto-play
     * check.
     */
    void updateListAdapter(ListView lv) {
        if (lv == null) {
            return;
        }

        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_radio100122));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restores the first visible row and its pixel offset written by saveListPosition; both
        // default to 0 when nothing was saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);

            getListView().setSelectionFromTop(listIndex, listTop);
        }
        // One-shot auto-start: track 0 plays when the service is idle, or active on a different
        // playlist. The flag is cleared either way once a playlist and a service exist; while
        // either is null it stays set for a later call.
        if (needsListRefresh && playlist != null && audioService != null) {
            boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isActive() && !isSame)) {
                playTrackAt(0);
            }
            needsListRefresh = false;
        }
    }

    /**
     * Ends a fetch by clearing the pending task and item, then posts MetadataPoster to the handler
     * so the result is applied on the handler's thread. onPrepareDialog calls this directly when a
     * stream's info is not fetched.
     */
    void showTrackMetadata(AudioItem item, StreamInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new MetadataPoster(this, item, info));
        }
    }

    // Fills the track info fields from the item and, if present, the stream's status data.
    void setTrackInfo(AudioItem item, StreamInfo info) {
        // StreamInfo.empty() is compared by reference. With info and a song title, the title
        // becomes the item title, two line separators and the song title, for example "Station",
        // blank line, "Song".
        if (info != null && info != StreamInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 counts as offline and any other value as online. The listener and
            // bitrate lines are formatted string resources joined by line separators.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those rows
        // whenever the info came through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be the
     * same object. It then stores the mode as PLAYLIST_MODE in the shared AudioActivity
     * preferences with a synchronous commit. A toast appears only for a non-empty message, so the
     * options-menu path, which passes null, stays silent.
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {
        Playlist p;

        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        if (audioService != null) {
            p = audioService.getPlaylist();
        } else {
            p = null;
        }
        if (p != null) {
            p.setPlaylistMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Works like setPlaylistMode, except the service is told directly rather than through its
     * playlist. onClick reads the stored REPEAT_MODE value to pick the next mode in its cycle.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows pause and hides play only when playing is true and the service holds this activity's
     * playlist; in every other case play is shown. The buttons are looked up lazily, and missing
     * views are skipped.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean playAction = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playAction) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playAction) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the path the
     * service maps that URI to.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null link that differs from lastErrorHtml; a null link counts as unchanged.
     */
    boolean isTrackChanged(String link) {
        return link != null && !link.equals(lastErrorHtml);
    }

    /**
     * Selects and starts the track at a playlist index. The item is read from the list adapter, so
     * an adapter must already be installed. Without a service, only the playlist's index changes.
     * With one, the service gets this playlist, auto-play is turned off, and the play action is
     * started with the index as an extra. If the service is not yet bound, the same intent is used
     * to bind; otherwise the UI is refreshed at once.
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.update();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", position);

            startService(intent);
            // Dropping the cached title view makes updatePlaybackUi refresh the title on its next
            // run, because it sets the title only while that view is null.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When the service has no playlist,
        // the new one is handed over without any index matching.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Index matching runs only when the service playlist is not the activity's own. If
                // it is not even the same playlist as the new one, the method returns and the
                // service keeps its list.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if its item still matches the service's current
                    // item. Otherwise the current item is searched for in the new playlist, first
                    // as an item and then by URI. Example: the service plays item X, and the new
                    // list has X at index 5, so the index becomes 5. If both searches fail, the
                    // index is -1 and the new playlist's current index is left unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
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
                // Copies the service's playback state into the new playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.update();
        }
    }

    private void showToast(String message) {
        if (message == null || message.length() <= 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Looks up the time view on first use and ignores the text if the layout has no such view.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so saved state and the receivers'
     * checks still see the text.
     */
    final void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager service. A fresh playlist
     * is built first, with the fixed name, automatic loading, the current playlist mode and repeat
     * off, and set as the manager's current playlist. Then the EXPAND action is started with the
     * resource IDs, the JSON file name and a save-after-expanding flag. The PLAYLIST_EXPANDED or
     * ERROR_EXPANDING broadcast clears the spinner shown here. If the build fails, a toast appears
     * and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio100122_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(Radio100122.this);
        Playlist p = expander
                .setName("Radio100122/radio_playlist_223351_137436_100122")
                .setLoadMode(
                        PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(
                        getPlaylistMode())
                .setRepeatMode(
                        RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (p != null) {
            Radio100122_PlaylistManager.setCurrentPlaylist(p);

            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio100122_track_files);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio100122_track_titles);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio100122_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio100122_track_types);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
                    "Radio100122_playlist.json");
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(Radio100122.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Sources are tried in order: the activity's playlist, then the service, then the mode
     * AudioService saved.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = AudioService.getSavedPlaylistMode(this);
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset in this activity's own preferences for
     * updateListAdapter, plus the playlist's playback state and current index. Example: row 12
     * scrolled 30 pixels above the top stores listIndex 12 and listTop -30.
     */
    private void saveListPosition() {
        int position = getListView().getFirstVisiblePosition();
        View first = getListView().getChildAt(0);
        int top = first == null ? 0 : first.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", position)
                        .putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlaybackState().name())
                            .putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * True only with a service and a playlist that matches the service's playlist. Receivers and
     * buttons use it to decide whether service broadcasts and actions apply to this list.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been looked up; otherwise it stops the hider and makes
     * the time visible.
     */
    void stopTimeHider() {
        if (delayedHider != null && timeCurrentView != null) {
            delayedHider.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as active; only a phone type of NONE reports no telephony.
     */
    private boolean isTelephonyActive() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text/plain share intent. With a service that has a track, the now-playing text is
     * used unless it is the no_track message, followed by the item's URI when the item allows
     * sharing it. Otherwise, when the playlist has a current index, that item goes through
     * getListeningText. An empty result falls back to listening_to with the app name. Example:
     * now-playing "Song", with URI sharing off, gives listening_to formatted with "Song".
     */
    private Intent createShareIntent() {
        String text = "";
        Intent sendIntent;
        if (audioService != null && audioService.hasTrack()) {
            String s = audioService.getNowPlayingText();
            if (s != null && s.length() > 0
                    && !s.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, s);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shareIncludesUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getListeningText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeIndex));
        }
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }

    /**
     * Needs the refresh menu item; if the menu is not built yet, the request is remembered in
     * progressPending.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Zeroes the seek bar, finding it on first use, and resets the time text to 0:00.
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
     * Clears the spinner and any pending request, so a menu created later does not show it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the controls only when the service holds this activity's playlist. A position of
     * -1 means unknown and shows 0:00. While the service plays, progressUpdater is posted on the
     * time view after 1000 ms, so that view must already have been looked up.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is filled only when the view is not cached yet, so an existing title
                // is not overwritten here.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The activity's playlist becomes the manager's current playlist before SAVE starts, because
     * the save intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.action.SAVE", null, this,
                Radio100122_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100122_playlist.json");
        Radio100122_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    void startTimeHider() {
        if (delayedHider != null) {
            delayedHider.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is notified before the default back handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();

        if (id == R.id.play) {
            // Play hands the activity's playlist to the service, then starts the play action at
            // the playlist's current index, or at 0 when there is no playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.update();
                Intent pendingIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                int currentTrack;
                if (playlist != null) {
                    currentTrack = playlist.getCurrentIndex();
                } else {
                    currentTrack = 0;
                }
                pendingIntent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", currentTrack);
                pendingIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
                startService(pendingIntent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService
                        .getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService
                        .getClass()));
            }
        } else if (id == R.id.prev) {
            // Previous and next go to the service only while it holds this playlist. Otherwise
            // they move the local selection and redraw the list without starting playback.
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.movePrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.moveNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL, not only SHUFFLE, switches back to SEQUENTIAL.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // The cycle follows the stored REPEAT_MODE, which defaults to OFF: OFF goes to
            // ONE_TRACK, then ALL_TRACKS, then back to OFF. A stored name that is not a RepeatMode
            // constant makes valueOf throw.
            switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity",
                    MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        AudioItem audioItem;

        int itemId = item.getItemId();
        if (itemId == -1) {
            result = super.onContextItemSelected(item);
        } else {
            result = true;
            // The menu stores the raw list row as the item id, so playlistOffset is added back
            // here to get the playlist index; the group id picks the action.
            int selectedPosition = playlistOffset + itemId;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    // Each ringtone group rechecks its switch, and setRingtoneForItem does the
                    // remaining validation.
                    if (ringtoneEnabled) {
                        setRingtoneForItem(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2: // notification
                    if (notificationEnabled) {
                        setRingtoneForItem(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3: // alarm
                    if (alarmEnabled) {
                        setRingtoneForItem(selectedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: // share
                    // Shares the selected row rather than the playing track, using
                    // getListeningText with the app-name fallback; a missing playlist or item
                    // shows a toast and starts nothing.
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        String text;
                        if (playlist != null) {
                            audioItem = playlist.getItem(selectedPosition);
                            if (audioItem != null) {
                                text = getListeningText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                case 6: // track info
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            boolean playableStream = audioItem.getTrackType().isLiveStream();

                            // Records the item and opens dialog 3; onPrepareDialog then starts the
                            // fetch for pendingItem.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // download and play
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        // Downloads apply only to downloadable items that are not live streams. A
                        // bound cache service is called directly; otherwise a DOWNLOAD intent
                        // starts the service with the URI and the auto-play choice, true here and
                        // false in the download-only case.
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
                                        audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case 12: // download only
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
                                        audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case 13: // cancel download
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 19: // delete download
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            // Without a bound cache service, a DELETE intent is started instead.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                // Both groups start the selected row through playTrackAt.
                case 14:
                    playTrackAt(selectedPosition);
                    break;

                case 15:
                    playTrackAt(selectedPosition);
                    break;

                case 16: // pause
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds; auto-play is switched off before the action is sent.
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (sameList && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.update();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;

                case 17: // stop
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (sameList && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.update();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;

                case 18: // reset progress
                    // Both paths need a service and a playlist. When the row is the service's
                    // current track, the service position is reset and the cached progress for its
                    // URI is zeroed. For any other row only the cached progress is zeroed, which
                    // needs a cache service. The list is redrawn only if something changed.
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (sameList && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.update();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist
                                        .getUri(selectedPosition), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUri(selectedPosition), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The control bar is a ViewStub inflated with the radio controls layout, and NO_ID keeps
        // the inflated view's own ID. If the title color fails to parse, the default color stays.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if(inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) inflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons are looked up after the stub is inflated, so the stubbed controls are found;
        // missing buttons are skipped.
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

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeIndex(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setup(ab, false,
                    themeHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeIndex);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // ARGB value whose 0x7F alpha makes the frosting semi-transparent.
            background.setBackgroundColor(0x7F333333);
        }

        Bundle restored = savedInstanceState;

        boolean needLink;

        // Restores the values onSaveInstanceState wrote under the same keys; a restored statusText
        // is shown right away.
        if (restored != null) {
            showingTrackInfo = restored.getBoolean("ShowingTrackInfo");
            lastErrorHtml = restored.getString("LastBad7Html");

            String msg = "got mLastBad7Html: " + lastErrorHtml;

            pendingItem = restored.getParcelable("GettingTrackInfo");
            // A pending fetch or an open track-info dialog makes the playlist load with a max age
            // of 0 instead of 24 hours.
            needLink = pendingItem != null || showingTrackInfo;
            trackInfoTitle = restored.getString("TrackInfoTitle");
            trackInfoAlbum = restored.getString("TrackInfoAlbum");
            trackInfoArtist = restored.getString("TrackInfoArtist");
            trackInfoYear = restored.getString("TrackInfoYear");
            trackInfoShoutcast = restored.getString("TrackInfoShoutcast");
            trackInfoDescription = restored.getString("TrackInfoDescription");
            trackInfoScrollY = restored.getInt("TrackInfoScrollY", 0);
            statusText = restored.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = restored.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = restored.getBoolean("NeedRefreshAction");
            playlistExpandable = restored.getBoolean("PlaylistIsExpandable");
        } else {
            needLink = false;
        }
        needsListRefresh = false;
        // When the manager is idle, an expandable playlist is loaded through it and the refresh
        // action is offered. A non-expandable one is built directly from the four resource arrays
        // and shown at once. While the manager is busy, its later broadcast delivers the playlist.
        // On a fresh start only expandability and the refresh action are recomputed, and the
        // spinner shows if an expansion is running.
        if (!Radio100122_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio100122_track_types,
                    R.array.Radio100122_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours.
                loadPlaylist(!showingTrackInfo && !needLink ? 86400000L : 0L);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio100122/radio_playlist_223351_137436_100122")
                        .fromResources(this,
                                R.array.Radio100122_track_files,
                                R.array.Radio100122_track_titles,
                                R.array.Radio100122_track_descriptions,
                                R.array.Radio100122_track_types)
                        .setLoadMode(
                                PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(
                                getPlaylistMode())
                        .setRepeatMode(
                                RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(lv);
            }
        } else { // in case saved when already loading or expanding
            if (restored == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio100122_track_types, R.array.Radio100122_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio100122_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityInitializer.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row context menu, adding nothing when there is no playlist or the index is
     * out of range. Each entry stores the raw list row as its item id and the action number as its
     * group id, which onContextItemSelected switches on. The track info entry appears only for a
     * non-null item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedPosition = info.position + playlistOffset;
        AudioItem item;

        if (playlist == null || !playlist.isValidIndex(selectedPosition)) {
            return;
        }
        item = playlist.getItem(selectedPosition);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled
                && isTelephonyActive()) {
            menu.add(1, info.position, 0,
                    R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, info.position, 0,
                    R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 3 is the indeterminate progress shown while track info loads. Dialog 2 shows the
     * loaded info and keeps its inflated view in trackInfoView for onPrepareDialog and
     * onSaveInstanceState. Dialog 0 comes from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
            case 3: // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                d = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener100122(this));
                break;

            case 2: // track info
                d = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView = LayoutInflater.from(this).inflate(
                                R.layout.audio_track_info, null))
                        .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                        .setOnCancelListener(new CancelListener100122(this))
                        .create();
                break;

            case 0:
                d = DialogFactory.create(this);
                break;

            default:
                d = super.onCreateDialog(id);
                break;
        }
        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When shareAvailable is false the share item is removed; otherwise the item's action
        // provider receives the intent from createShareIntent.
        if (shareAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
                if (share != null) {
                    share.a("share_history.xml");
                    share.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set, and a progress request made
        // before the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task, drops the service reference, and releases the album-art
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();
        AudioService audioServiceLocal = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Converts the list row to a playlist index with playlistOffset and ignores negative results.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = playlistOffset + position;
        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that leave handled false are also passed to ActionBarHelper and then to the default
     * handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass()));
                }
                break;

            case R.id.refresh:
                // Saves the scroll position before expanding, so updateListAdapter can restore it
                // when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            // Shuffle items change the mode silently and are still passed on as unhandled.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items apply only with a playlist; without one they pass to the other
                // handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioServiceLocal = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause, so the next adapter update restores it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        saveListPosition();
        configChanging = false;
    }

    /**
     * For dialog 2, each row (artist, album, year, stream status, description) is shown with its
     * heading only when its value is non-empty, and is hidden otherwise. The title always shows,
     * falling back to track_has_no_title. For dialog 3 the fetch for pendingItem starts here, so
     * each showing of the progress dialog starts a new task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Rows are filled only while showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo && trackInfoView != null) {
                View area;
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                area = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (area != null) {
                        area.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (area != null) {
                        area.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                area = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (area != null) {
                        area.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (area != null) {
                        area.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                area = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (area != null) {
                        area.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (area != null) {
                        area.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                area = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (area != null) {
                        area.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (area != null) {
                        area.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                area = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (area != null) {
                        area.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The runnable is posted to the scroll view, so it runs after the current
                        // layout work rather than during dialog preparation.
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToEndRunnable100122(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (area != null) {
                        area.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingItem;
            FileMetadataTask otherTask2;
            AssetLoadTask assetTask2;
            if (item != null) {
                // A live stream is fetched only when its URI differs from lastErrorHtml; otherwise
                // the dialog gets empty stream info at once.
                if (item.getTrackType().isLiveStream()) {
                    if (isTrackChanged(item.getUri())) {
                        pendingItem = item;
                        LoadErrorCallback callback = new LoadErrorCallback(
                                this, item);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        pendingTask = task;
                        task.execute(item.getUri());
                    } else {
                        showTrackMetadata(item, StreamInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    LoadResultCallback callback = new LoadResultCallback(
                            this, item);
                    // Asset items are opened from the app's assets under the playlist folder:
                    // folder "radio" and URI "a.mp3" open "radio/a.mp3". Other items are read from
                    // their URI by a file task.
                    if (item.isAsset()) {
                        assetTask2 = new AssetLoadTask(callback);
                        pendingTask = assetTask2;
                        try {
                            String fullName = item.getUri();
                            String audioPath = playlist != null ? playlist.getFolder() : null;
                            if (audioPath != null && !"".equals(audioPath)) {
                                fullName = audioPath + "/" + fullName;
                            }
                            assetTask2.execute(getAssets().openFd(fullName));
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the fetch is dropped and a failure
                            // callback is posted instead of running the task.
                            ex.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new LoadFailureCallback(this, item));
                            }
                        }
                    } else {
                        otherTask2 = new FileMetadataTask(callback);
                        pendingTask = otherTask2;
                        otherTask2.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item, NoItemCallback is posted to the handler instead.
                handler.post(new NoItemCallback(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, the manager's stored status decides the refresh: EXPANDED
     * re-expands, SAVED reloads the file with a 24-hour max age, and any other status changes
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio100122_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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

        // Applied once and then cleared, so later resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys must match those onCreate reads. The scroll offset is written only while the info
     * dialog is showing and its view exists; otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service and registers the receivers that onStop removes. The null checks keep a
     * receiver from being registered twice, and onStop nulls them so the next start registers new
     * ones. updatePlaybackUi runs last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);

        playerMode = PodcastPreferences.getDefaultPlayMode(this);

        // Binding starts only when the service is neither bound nor requested, and PLAYER_TYPE
        // travels with the START action.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev137436.app223351.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);

            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio100122$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio100122$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio100122$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Undoes onStart in order: save an expandable playlist unless the manager is already saving or
     * expanding, cancel the metadata task, unbind, and unregister and null each receiver. Cached
     * title and seek views are dropped so they are looked up again, and the spinner is cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio100122_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // unbindService runs whenever bindService was requested, even if the connection never
        // completed, and both flags are reset.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioServiceLocal = audioService;
    }
}
