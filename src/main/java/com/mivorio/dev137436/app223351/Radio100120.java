/*
 * Shows a list of radio tracks with play, pause and stop controls, and a context menu per track
 * for track info, ringtone or alarm sounds, sharing and cache actions. Playback runs in
 * AudioService: the activity sends it action intents and also binds to it, so `audioService` and
 * `playlist` are the shared state most methods check. An expandable playlist is loaded, expanded
 * and saved by Radio100120_PlaylistManager, which hands back its result as a static current
 * playlist plus a broadcast. A playlist that cannot be expanded is built directly from resource
 * arrays. Broadcast receivers and the service binding are set up in onStart and removed in onStop.
 */
package com.mivorio.dev137436.app223351;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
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

/**
 * Serves as the list screen and as the click listener for the play, pause and stop buttons wired
 * in onCreate. onClick also handles prev, next, shuffle and repeat ids. The list adapter is a
 * PlaylistAdapter over the `playlist` field, so row positions map to playlist indexes after adding
 * `playlistOffset`.
 */
public class Radio100120 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Delay before `progressUpdater` runs, posted by refreshPlaybackUi only while the service
     * reports it is playing.
     */
    private static final int PROGRESS_REFRESH_INTERVAL_MILLISECS = 1000;
    /**
     * Name of the shared preferences file that holds PLAYLIST_MODE and REPEAT_MODE. The list
     * scroll position and player state go to getPreferences instead, which is a different file
     * private to this activity.
     */
    private static final String PREFS_NAME = "com.mivorio.dev137436.app223351.AudioActivity";
    /**
     * Id given to PlaylistExpander on both paths that build a playlist: the expand request in
     * expandPlaylist and the direct build in onCreate.
     */
    private static final String PLAYLIST_ID = "Radio100120/radio_playlist_223351_137436_100120";
    /**
     * File name sent with every load, save and expand request to the playlist manager, so all
     * three work on one stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio100120_playlist.json";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. It fits in int before widening to
     * long, and is sent as the maximum age on a normal load.
     */
    private static final long MIN_PLAYLIST_REFRESH_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Dialog ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * fills it every time it is shown.
     */
    private static final int ALERT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /* Ringtone types handed to SetRingtoneService */
    private static final int SET_RINGTONE = 1;
    private static final int SET_NOTIFICATION_SOUND = 2;
    /**
     * These sound type values go to SetRingtoneService and to getSoundTypeName, which accepts only
     * these three. They differ from the menu group ids below, and onContextItemSelected maps one
     * to the other.
     */
    private static final int SET_ALARM_SOUND = 4;

    /* Context menu groups */
    private static final int MENU_SET_RINGTONE = 1;
    /**
     * Context menu group ids. Each menu item's id holds the list row position, and
     * onContextItemSelected adds `playlistOffset` to it to get the playlist index.
     */
    private static final int MENU_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_SET_ALARM_SOUND = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD = 11;
    private static final int MENU_DOWNLOAD_IN_BACKGROUND = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_FROM = 14;
    private static final int MENU_PLAY_FROM_CACHE = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_RESTART = 18;
    private static final int MENU_DELETE = 19;

    private static boolean useSharedPlayer = true;
    /**
     * Static and shared by every instance. It supplies the "list" style applied to the action bar
     * in onCreate.
     */
    private static ActionBarHelper2 actionBarStyler = new ActionBarHelper2();
    private PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask loadTask;
    private View trackInfoView;
    /**
     * The track info fields are filled by fillTrackInfo, read by onPrepareDialog and round-tripped
     * through onSaveInstanceState and onCreate, so the dialog shows the same data after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched, and the task fetching it. onTrackInfoReady clears both
     * and onDestroy cancels the task. The item is also saved in the instance state.
     */
    AudioItem pendingTrackItem;
    InfoTask pendingTask;
    /**
     * Compared by isNewTrack with a live stream URI, to decide whether a new metadata fetch is
     * needed. It is saved and restored under the key "LastBad7Html".
     */
    volatile String lastHtml;
    /**
     * Whether the resource arrays need expansion by the playlist manager. It decides between
     * loading and building the playlist directly in onCreate, and gates the save in onStop and the
     * reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, updateListAdapter may restart playback at track 0 and then clears the flag.
     * onCreate resets it to false.
     */
    boolean needsResync;
    /**
     * Set to true by onRetainNonConfigurationInstance and back to false by onPause.
     */
    private boolean retainingConfig;
    /**
     * List view state restored in onRestoreInstanceState and applied once in onResume, then
     * dropped.
     */
    private Parcelable savedListState;
    /**
     * The refresh action item, present only while `needRefreshAction` keeps it in the options
     * menu. While it is null, a progress request is held in `showProgressOnReady` until the menu
     * exists.
     */
    private MenuItem refreshMenuItem;
    private boolean showProgressOnReady;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Offset added to list row positions to get playlist indexes, in item clicks and in context
     * menu handling.
     */
    private int playlistOffset;
    Playlist playlist;
    ArtworkTask pendingLoad;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView thumbnailView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet. onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackType playlistMode = PlaybackType.STREAM;
    private Toast toast = null;
    /**
     * `serviceBound` tracks an established binding. `bindRequested` marks a bindService call
     * already made, so onStart and playTrackAt do not bind twice. onStop unbinds if either flag is
     * set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches that decide which context menu entries are added and which selections are
     * acted on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean liveStreamFlag = false;
    /**
     * Created during construction, so its posts run on the thread that built the activity. Task
     * results reach the UI through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    /**
     * Connection callbacks used for the AudioService and AudioCacheService bindings.
     */
    private ServiceConnection audioServiceConnection = new PlaybackConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheConnection(this);
    /* Blinks the current time while playback is paused */
    DelayedHider timeBlinker = new DelayedHider(new IndicatorBlinker(this));
    /**
     * Posted by refreshPlaybackUi on the time view after the refresh interval.
     */
    Runnable progressUpdater = new PlaybackProgressUpdater(this);

    /**
     * Builds the "listening to" share text. A title "T" with artist "A", no comment and album "B"
     * gives "T (A, B)". A shareable URI is appended after a space. With no title, only the URI is
     * used. A null track gives an empty string without the format.
     */
    private String buildNowPlayingText(AudioItem track) {
        String nowPlaying;

        String nowText = "";

        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                String artist = track.getArtist();
                String comment = track.getComment();
                String album = track.getAlbum();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasComment = (comment != null && comment.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                // Artist, comment and album are joined with ", " inside one pair of parentheses,
                // skipping empty parts. For example, no artist, comment "C" and album "B" give "T
                // (C, B)".
                if (hasArtist || hasComment || hasAlbum) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasComment) {
                            title += ", " + comment;
                        }
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                    } else if (hasComment) {
                        title += comment;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                    } else if (hasAlbum) {
                        title += album;
                    }
                    title += ")";
                }
                // The URI follows the parenthesised part after a single space. "T (A)" with URI
                // "u" becomes "T (A) u".
                if (track.isUriShareable()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    String uri = track.getUri();
                    title += uri;
                }
                nowText = title;
            }
            else {
                title = track.getUri();
                if (title != null && title.length() > 0) {
                    nowText = track.getUri();
                }
            }
        }

        // The text fills the format argument of listening_to. An empty result is returned as "",
        // so callers can substitute the app name.
        nowPlaying = (nowText.length() > 0) ? getString(R.string.listening_to, nowText) : "";
        return nowPlaying;
    }

    /**
     * Asks SetRingtoneService to install the track at `position` as the sound named by `soundType`
     * (1, 2 or 4). Each refusal shows a toast and does not start the service: unmounted external
     * storage, no playlist, an invalid index, a live stream, or a ringtone request on a device
     * without a phone radio.
     */
    private void setItemAsSound(int position, int soundType) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // A live stream has no fixed file, so it is refused for every sound type. The
                    // toast names the type through getSoundTypeName.
                    boolean isLiveStream = item.getTrackType().isLiveStream();
                    if (isLiveStream) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasCellRadio() && soundType == SET_RINGTONE) {
                        // hasCellRadio is false only when the telephony service reports
                        // PHONE_TYPE_NONE, so only ringtone requests are refused on such devices.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item itself, the playlist's audio folder and the
                        // sound type as extras. Its result comes back as a broadcast to
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(
                                "com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                        intent.putExtra(
                                "com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE",
                                soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a LOAD request to the playlist manager, which answers with a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast. The value is sent as MAX_AGE_MILLISECS. Callers pass
     * 86,400,000 ms, or 0 when track info must survive recreation.
     */
    private void loadPlaylist(long minAge) {
        Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.action.LOAD",
                null, this, Radio100120_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS",
                minAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on first use and otherwise swaps in the current playlist. It
     * then restores the saved scroll position and, if requested, resynchronises playback. It does
     * nothing when `list` is null.
     */
    private void updateListAdapter(ListView list) {
        ListView view = list;
        if (view != null) {
            // The row layout is fixed when the adapter is created, so later calls only replace its
            // playlist.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio100120);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // These keys are written by savePlaylistState. When they are missing, the list starts
            // at row 0 with a 0 offset.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // When a resync is requested, playback restarts at track 0 if the service waits to
            // start, or if it resumes by itself on a different playlist. The flag is cleared so
            // this happens once per request.
            if (needsResync && playlist != null && audioService != null) {
                boolean completeMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAutoStart()) {
                    playTrackAt(0);
                }
                else if (audioService.isAutoResume() && !completeMatch) {
                    playTrackAt(0);
                }
                needsResync = false;
            }
        }
    }

    /**
     * Completion callback for the metadata tasks. It forgets the pending item and task right away,
     * so onSaveInstanceState no longer saves the item. The dialog update is posted through
     * `handler` to run on the activity's thread.
     */
    void onTrackInfoReady(AudioItem item, StreamInfo streamInfo) {
        pendingTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new TrackInfoReadyRunnable(this, item, streamInfo));
        }
    }

    /**
     * Fills the track info fields from the item and, for live streams, from the stream metadata.
     * Artist, album and year are always cleared, so onPrepareDialog hides those sections.
     */
    void fillTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // This compares by reference with the shared empty instance, which is also what
        // onPrepareDialog passes when the URI is unchanged.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // The stream's song title goes below the item title after a blank line. "Radio"
                // with song "X" gives "Radio", an empty line, then "X".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when the status is non-zero and offline otherwise, then current
            // and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            streamInfo.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            streamInfo.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            streamInfo.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the shuffle mode to both the activity's playlist and the service's playlist, because
     * the two can be different objects. It persists the mode under PLAYLIST_MODE and shows `msg`
     * if it is not empty.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
        }

        Playlist list = null;
        if (audioService != null) {
            list = audioService.getPlaylist();
        }
        if (list != null) {
            list.setPlaylistMode(shuffleMode);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // The mode is stored by enum name, so renaming a PlaylistMode constant would make
                // older saved values unreadable.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Pushes the repeat mode to the service and to the local playlist, and stores its enum name
     * under REPEAT_MODE. onClick reads it back from there to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The pause button is shown only if the caller reports playback and the service is playing
     * this screen's playlist. Otherwise the play button is shown. The buttons are looked up again
     * if onStop or onCreate left them null.
     */
    private void updatePlayPauseButtons(boolean wasPlayingCurrent) {
        boolean setPause = wasPlayingCurrent && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (setPause) {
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
            if (setPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is not empty and the file at the cache
     * service's path for that URI exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True when `html` is non-null and differs from `lastHtml`, so a null `lastHtml` counts any
     * URI as new.
     */
    private boolean isNewTrack(String html) {
        boolean yes = html != null && !html.equals(lastHtml);
        return yes;
    }

    /**
     * Makes `trackNumber` the current index, hands the playlist to the service and sends a play
     * action carrying the index. The index must also be valid for the list adapter, since the
     * track is read from it.
     */
    private void playTrackAt(int trackNumber) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }

        AudioItem track = (AudioItem) getListAdapter().getItem(trackNumber);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resetState();
                // Autoplay is turned off before the explicit play intent, so playback starts only
                // through that request.
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", trackNumber);
                startService(intent);

                // Clearing the cached view makes the next refreshPlaybackUi look up the title view
                // again and write the new now-playing text.
                trackTitleView = null;

                // If no binding exists, the same play intent is used to bind. The UI is refreshed
                // once the connection arrives, and otherwise refreshed now.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /* Hands the freshly loaded playlist to the service, keeping its current track and state. */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Gives the service the newly loaded playlist while keeping the service's current track
        // and player state. Both callers assign `playlist` to `newPlaylist` first, so the isSameAs
        // check compares the service's list with the new one. If the service plays a different
        // playlist, it returns early and leaves the service untouched.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logState();
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is trusted only if the item at it is the
                    // service's current item. Otherwise the current item is searched in the new
                    // list by identity, then by URI. If neither finds it, the index becomes -1 and
                    // is not applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the lists match, so the new list reports
                // the same playing or paused state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resetState();
        }
    }

    /**
     * Reuses a single Toast, so quick repeated messages replace the text instead of queueing
     * separate toasts. Null or empty messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps the three sound type constants to display strings. Any other value throws
     * IllegalArgumentException, so menu group ids must be translated before they reach this
     * method.
     */
    private String getSoundTypeName(int soundType) {
        String name;
        switch (soundType) {
        case SET_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case SET_NOTIFICATION_SOUND:
            name = getString(R.string.notification_sound);
            break;
        case SET_ALARM_SOUND:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    /**
     * Looks up the time view lazily, because onStop and onCreate can leave it null. Does nothing
     * if the layout has no such view.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * `statusText` is updated even when the view is missing, so the text is still saved in the
     * instance state and compared in the broadcast handlers.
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
     * Sends an EXPAND request to the playlist manager and shows progress. The manager replies with
     * PLAYLIST_EXPANDED, or with ERROR carrying ERROR_EXPANDING, and both replies hide the
     * progress.
     */
    final void expandPlaylist() {
        Intent expanderIntent = new Intent(
                "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio100120_PlaylistManager.class);

        // The configuration playlist carries only settings. The track arrays travel as resource
        // ids in the intent, for the manager to read.
        Playlist configList = new PlaylistExpander(this)
                .setId(PLAYLIST_ID)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityName(getClass().getName()).build();
        if (configList != null) {
            // The playlist is handed over through the manager's static slot before the service
            // starts, since the intent carries only resource ids.
            Radio100120_PlaylistManager.setCurrentPlaylist(configList);
            expanderIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio100120_track_files);
            expanderIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio100120_track_titles);
            expanderIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio100120_track_descriptions);
            expanderIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio100120_track_types);
            expanderIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            expanderIntent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(expanderIntent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When no configuration can be built, the list is still bound to whatever playlist is
            // already loaded.
            updateListAdapter(getListView());
        }
    }

    /**
     * Returns the first mode available, in this order: the loaded playlist, the bound service,
     * then the value AudioService saved in preferences.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = AudioService.getSavedPlaylistMode(this);
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its pixel offset, so updateListAdapter can restore the
     * scroll position. For example, row 5 scrolled up by 20 px is saved as listIndex 5 and listTop
     * -20, and restored with setSelectionFromTop(5, -20). An empty list saves row 0 with offset 0.
     */
    private void savePlaylistState() {

        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // The player state is stored by enum name together with the current index, and
                // only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service and the playlist both exist and the service's playlist is the
     * same playlist. Most control and broadcast handling depends on this check.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean yes = (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
        return yes;
    }

    /**
     * Stops the paused-time blinking and makes sure the time ends up visible, because the blinker
     * may have hidden it.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats the device as a phone unless the telephony service reports PHONE_TYPE_NONE. A missing
     * TelephonyManager also counts as a phone.
     */
    private boolean hasCellRadio() {
        boolean hasCell = false;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasCell = true;
        }
        return hasCell;
    }

    /**
     * Builds a plain-text share intent. It prefers the service's now-playing text plus a shareable
     * URI, falls back to the playlist's current item, and finally uses the app name.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as a title, but a shareable URI is still
            // appended.
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, title);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null) {
                if (track.isUriShareable()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += (" ");
                    }
                    listeningTo += track.getUri();
                }
            }
        }
        else {
            if (playlist != null) {
                int currentTrack = playlist.getCurrentIndex();
                // -1 means the playlist has no current track, and the text then falls through to
                // the app-name default.
                if (currentTrack != -1) {
                    listeningTo = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
        }

        if (listeningTo.length() == 0) {
            String appName = ActionBarHelper.getAppName(this, themeId);
            listeningTo = getString(R.string.listening_to, appName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return intent;
    }

    /**
     * Shows the indeterminate progress in place of the refresh action. If the menu has not been
     * created yet, the request is kept in `showProgressOnReady` for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressOnReady = false;
        }
        else {
            showProgressOnReady = true;
        }
    }

    /**
     * Sets the seek bar to 0 and the time to "0:00", looking up the seek bar again if onStop
     * cleared it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Restores the refresh action and drops any deferred progress request.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showProgressOnReady = false;
    }

    /**
     * Brings the title, time and buttons in line with the service, but only when the service plays
     * this screen's playlist.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when the view reference was cleared (after playTrackAt
                // or onStop), so broadcast-set titles are not overwritten on every refresh.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // -1 means the service has no position. 0:00 is shown in that case.
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    String time = TimeFormatter.format(seekPosition);
                    setTimeText(time);
                }
                else {
                    setTimeText("0:00");
                }

                // The next progress update is scheduled only while playing, so a paused or stopped
                // track leaves the time as it is.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, PROGRESS_REFRESH_INTERVAL_MILLISECS);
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
     * The static playlist slot must be set before the SAVE intent starts, because the manager
     * reads the playlist from that slot and not from the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.action.SAVE",
                null, this, Radio100120_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio100120_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blinking time display used while playback is paused.
     */
    void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told about the back press before the default handling.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport controls. Play, pause and stop go to the service as intents. Prev and
     * next use the service when it plays this playlist, and otherwise move the local current
     * index. Shuffle and repeat toggle modes and show a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // The service gets this playlist before playing. The track index comes from
                    // the playlist's current index, or is 0 when there is no playlist. PLAYER_TYPE
                    // 3 is the same value onStart sends.
                    audioService.setPlaylist(playlist);
                    audioService.resetState();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                // When another playlist is playing, prev and next only move this list's current
                // index and redraw the rows, without touching playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {

                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle_box:
                    // Toggles between the two modes: SEQUENTIAL becomes SHUFFLE, and any other
                    // mode becomes SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setShuffleMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setShuffleMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                    }
                break;

            case R.id.indicator_repeat_box:
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The current mode is
                // read from preferences (OFF when unset), so a stored ONE_TRACK advances to
                // ALL_TRACKS. An unknown stored name makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
                break;
            }
        }
    }

    /**
     * Runs the selected context action on the playlist track at `playlistOffset` plus the item id.
     * Items with id -1 and unknown groups go to the superclass. Switch-gated actions do nothing
     * while their switch is off.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == -1) {
            handled = super.onContextItemSelected(item);
        }
        else {
            handled = true;
            int trackNum = playlistOffset + id;
            // The group id decides the action. Sound groups are translated to SET_* types here,
            // because the group and type numbers differ.
            switch (item.getGroupId()) {
            case MENU_SET_RINGTONE:
                if (ringtoneEnabled) {
                    setItemAsSound(trackNum, SET_RINGTONE);
                }
                break;

            case MENU_SET_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    setItemAsSound(trackNum, SET_NOTIFICATION_SOUND);
                }
                break;

            case MENU_SET_ALARM_SOUND:
                if (alarmEnabled) {
                    setItemAsSound(trackNum, SET_ALARM_SOUND);
                }
                break;

            case MENU_SHARE:
                if (shareEnabled) {
                    // Shares the selected track and not the one playing. The text falls back to
                    // the app name when the track gives none.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackNum);
                        if (track != null) {
                            String nowPlaying = buildNowPlayingText(track);
                            if (nowPlaying.length() == 0) {
                                String appName = ActionBarHelper.getAppName(this, themeId);
                                nowPlaying = getString(R.string.listening_to, appName);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case MENU_TRACK_INFO:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackNum);
                    if (track != null) {
                        // Only the item is recorded here. Showing the dialog makes onPrepareDialog
                        // start the matching fetch.
                        pendingTrackItem = track;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
                break;

            case MENU_DOWNLOAD:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackNum);
                    // Only downloadable, non-live tracks are fetched. The bound service's third
                    // argument matches the AUTOPLAY extra of the fallback intent: true for a plain
                    // download, false for a background one.
                    if (track != null && track.isDownloadable()) {
                        boolean isLiveStream = track.getTrackType().isLiveStream();
                        if (!isLiveStream) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
                                        track.getUri());
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case MENU_DOWNLOAD_IN_BACKGROUND:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackNum);
                    if (track != null && track.isDownloadable()) {
                        boolean isLiveStream = track.getTrackType().isLiveStream();
                        if (!isLiveStream) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
                                        track.getUri());
                                intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case MENU_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service, because no intent fallback exists for
                // it.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(trackNum);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;

            // Both play entries go through playTrackAt.
            case MENU_PLAY_FROM:
                playTrackAt(trackNum);
                break;

            case MENU_PLAY_FROM_CACHE:
                playTrackAt(trackNum);
                break;

            case MENU_PAUSE:
                if (audioService != null && playlist != null) {
                    // Pause and stop act only on the track the service is currently playing from
                    // this playlist, and otherwise do nothing.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
                        audioService.resetState();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());

                        startService(intent);
                    }
                }
                break;

            case MENU_STOP:
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
                        audioService.resetState();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());

                        startService(intent);
                    }
                }
                break;

            case MENU_RESTART:
                if (audioService != null && playlist != null) {
                    // For the current track, playback state and position are reset along with the
                    // cached progress. For other tracks, only the cached progress is set to 0. The
                    // rows are redrawn when either reset happened.
                    boolean playerReset = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
                        playerReset = true;
                        audioService.resetState();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackNum), 0);
                        }
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(trackNum), 0);
                        playerReset = true;
                    }

                    if (playerReset) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case MENU_DELETE:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackNum);
                    if (track != null) {
                        // A bound cache service deletes the file directly. Otherwise a DELETE
                        // intent starts the cache service with the track URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(track.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI",
                                    track.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Inflates the list and controls, restores the saved dialog and track info state, then either
     * asks the playlist manager for the playlist or builds it from resources. When the manager is
     * already busy, it waits for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        /* Setup the Music Controls View stub  */
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        // The controls layout is inflated into the stub. If inflation returns nothing, the stub is
        // hidden.
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView != null) {
                TextView textView = (TextView) musicControlsView
                        .findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A parse failure is caught and the title keeps its layout color.
                        int textColor = ColorParser.parseColor("#bebebe");
                        textView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            else {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, actionBarStyler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows then reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            int frostingColor = 0x7F333333;
            backgroundFrosting.setBackgroundColor(frostingColor);
        }

        boolean needTrackInfo = false;
        // Restores the dialog and track info fields saved by onSaveInstanceState, using the same
        // keys. A saved pending item means the info fetch was interrupted and must be rerun.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                needTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsResync = false;

        // If the manager is not loading or expanding, this instance starts the work. Otherwise it
        // only waits for the manager's broadcast.
        if (!Radio100120_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio100120_track_types,
                    R.array.Radio100120_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // A normal start asks for a playlist at most 86,400,000 ms old. While the track
                // info dialog is open or pending, 0 is sent instead.
                loadPlaylist(!showingTrackInfo && !needTrackInfo
                        ? Radio100120.MIN_PLAYLIST_REFRESH_MILLISECS
                        : 0);
            }
            else {

                // Arrays that need no expansion are turned into the playlist here, with the
                // adapter bound right away and no broadcast involved.
                playlist = new PlaylistExpander(this)
                        .setId(PLAYLIST_ID)
                        .setResources(this, R.array.Radio100120_track_files,
                                R.array.Radio100120_track_titles,
                                R.array.Radio100120_track_descriptions,
                                R.array.Radio100120_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityName(getClass().getName()).build();


                updateListAdapter(listView);
            }
        }
        else {
            // On a fresh start the expandable flag is computed, so the refresh action appears.
            // After recreation, the restored values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio100120_track_types,
                        R.array.Radio100120_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio100120_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Volume keys then adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtil.setup(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds the track info and share entries, and the ringtone, notification and alarm entries
     * whose switches are on, for a valid row. Ringtone also needs a phone radio. Each item's id is
     * the row position, which onContextItemSelected converts back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackNum = adapterMenuInfo.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(trackNum)) {
            AudioItem track = playlist.getItem(trackNum);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(MENU_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasCellRadio()) {
                menu.add(MENU_SET_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_SET_NOTIFICATION_SOUND, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_SET_ALARM_SOUND, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the dialog for each id once. The track info view is kept in `trackInfoView`, so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll position.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case ALERT_DIALOG:
            dialog = DialogFactory.create(this);
            break;

        case TRACK_INFO_DIALOG:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickReset(this))
                    .setOnCancelListener(new DialogCancelReset(this)).create();
            break;

        case GETTING_TRACK_INFO_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to CancelTaskOnCancel, which is given this
            // activity.
            progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the options menu. The share item is kept only when `shareMenuEnabled` is set, and
     * the refresh item only when `needRefreshAction` is set. A progress request made before the
     * menu existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    // The provider's `a` method is called twice: with a history file name, and
                    // then with the share intent.
                    provider.a("share_history.xml");

                    Intent shareIntent = createShareIntent();
                    provider.a(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressOnReady) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending info task and drops the service reference and thumbnail drawables.
     * Unbinding and receiver cleanup happen in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService myService = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        if (thumbnailView != null) {
            thumbnailView.setImageDrawable(null);
            thumbnailView.setBackgroundDrawable(null);
            thumbnailView = null;
        }
    }

    /**
     * Converts the row to a playlist index and plays it. Negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackNumber = playlistOffset + position;
        if (trackNumber >= 0) {
            playTrackAt(trackNumber);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles stop, refresh, share, the shuffle and repeat choices and go-to-current. Anything
     * left unhandled goes first to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.refresh:
                // The scroll position is saved before expansion, so updateListAdapter can restore
                // it when the expanded playlist arrives.
                savePlaylistState();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            // Shuffle choices report "not handled" after applying the mode, so ActionBarHelper and
            // the superclass also see the item.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService myService = audioService;
                }
                // The toast is shown whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                handled = false;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the list position and player state on every pause, so a process kill after this point
     * does not lose them.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        savePlaylistState();

        retainingConfig = false;
    }

    /**
     * Fills the track info dialog from the saved fields, or starts the metadata fetch for the
     * getting-info dialog. The info dialog is filled only while `showingTrackInfo` is set and its
     * view exists.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;

                View titleTextView = trackInfoView.findViewById(R.id.title_text);
                textView = (TextView) titleTextView;
                if (textView != null) {
                    // An empty title is replaced by the track_has_no_title text.
                    boolean hasTitle = true;
                    String title = trackInfoTitle;
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                        hasTitle = false;
                    }
                    if (hasTitle) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(title);
                    }
                }

                // Each section has a heading, a separator line and a text view. They are shown
                // together when the field has text and all set to GONE otherwise.
                View artistTitleView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineTop = trackInfoView.findViewById(R.id.artist_line);
                View artistTextView = trackInfoView.findViewById(R.id.artist_text);
                textView = (TextView) artistTextView;
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistTitleView != null) {
                        artistTitleView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineTop != null) {
                        artistLineTop.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistTitleView != null) {
                        artistTitleView.setVisibility(View.GONE);
                    }
                    if (artistLineTop != null) {
                        artistLineTop.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumTitleView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineTop = trackInfoView.findViewById(R.id.album_line);
                View albumTextView = trackInfoView.findViewById(R.id.album_text);
                textView = (TextView) albumTextView;
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumTitleView != null) {
                        albumTitleView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineTop != null) {
                        albumLineTop.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumTitleView != null) {
                        albumTitleView.setVisibility(View.GONE);
                    }
                    if (albumLineTop != null) {
                        albumLineTop.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearTitleView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineTop = trackInfoView.findViewById(R.id.year_line);
                View yearTextView = trackInfoView.findViewById(R.id.year_text);
                textView = (TextView) yearTextView;
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearTitleView != null) {
                        yearTitleView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineTop != null) {
                        yearLineTop.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearTitleView != null) {
                        yearTitleView.setVisibility(View.GONE);
                    }
                    if (yearLineTop != null) {
                        yearLineTop.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastTitleView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineTop = trackInfoView.findViewById(R.id.shoutcast_line);
                View shoutcastTextView = trackInfoView.findViewById(R.id.shoutcast_text);
                textView = (TextView) shoutcastTextView;
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastTitleView != null) {
                        shoutcastTitleView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineTop != null) {
                        shoutcastLineTop.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastTitleView != null) {
                        shoutcastTitleView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineTop != null) {
                        shoutcastLineTop.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionTitleView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineTop = trackInfoView.findViewById(R.id.description_line);
                View descriptionTextView = trackInfoView.findViewById(R.id.description_text);
                textView = (TextView) descriptionTextView;
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionTitleView != null) {
                        descriptionTitleView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineTop != null) {
                        descriptionLineTop.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted to the scroll view's queue, so it runs after this
                        // call rather than during it.
                        ScrollView scroller = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToRunnable(this, scroller));
                        }
                    }
                } else {
                    if (descriptionTitleView != null) {
                        descriptionTitleView.setVisibility(View.GONE);
                    }
                    if (descriptionLineTop != null) {
                        descriptionLineTop.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }

        else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Chooses how to fetch info for the pending item: stream metadata for live streams,
            // file metadata for other files and an asset loader for packaged assets. Each path
            // reports back through onTrackInfoReady or a posted runnable.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                boolean isLiveStream = item.getTrackType().isLiveStream();
                if (isLiveStream) {
                    // A live stream is fetched again only when its URI differs from `lastHtml`.
                    // Otherwise empty stream info is reported right away, and fillTrackInfo then
                    // shows the item's own title.
                    boolean uriChanged = isNewTrack(item.getUri());
                    if (uriChanged) {

                        pendingTrackItem = item;
                        MetadataFetchTask currentTask = new MetadataFetchTask(
                                new ItemPlaybackListener(this, item));
                        pendingTask = currentTask;

                        currentTask.execute(item.getUri());
                    }
                    else {
                        StreamInfo streamInfo = StreamInfo.empty();
                        onTrackInfoReady(item, streamInfo);
                    }
                }
                else {
                    pendingTrackItem = item;

                    ItemInfoHandler infoHandler = new ItemInfoHandler(this, item);

                    // Assets are opened through the asset manager as a file descriptor, while
                    // other URIs go to the file metadata task.
                    boolean isAsset = item.isAsset();
                    if (!isAsset) {
                        FileMetadataTask currentTask = new FileMetadataTask(infoHandler);
                        pendingTask = currentTask;
                        currentTask.execute(item.getUri());
                    }
                    else {
                        AssetLoadTask assetTask = new AssetLoadTask(infoHandler);
                        pendingTask = assetTask;
                        try {
                            String filename = item.getUri();
                            String audioPath = playlist.getAudioFolder();
                            // A non-empty audio folder is put in front of the asset name. Folder
                            // "audio" and URI "a.mp3" open "audio/a.mp3".
                            if (audioPath != null && !"".equals(audioPath)) {
                                filename = audioPath + "/" + filename;
                            }
                            AssetFileDescriptor fd = this.getAssets().openFd(filename);

                            assetTask.execute(fd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared and the
                            // item is shown without metadata.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new ShowItemRunnable(this, item));
                            }
                        }
                    }
                }
            }
            else {
                // With no pending item, an error runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable100120(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rechecks the stored playlist when the screen comes back. An EXPANDED status triggers
     * expansion again, and SAVED triggers a load with a one-day maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio100120_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(MIN_PLAYLIST_REFRESH_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // The list state is applied later, in onResume, after the list has been rebuilt.
        savedListState = state.getParcelable("listState");
    }

    /**
     * Applies the restored list state once and clears it, so later resumes keep the current scroll
     * position.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag is cleared again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and everything onCreate reads back: dialog flags, the pending item, the
     * track info fields, the progress and refresh flags, and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll position is captured only while it is showing. Otherwise the last
        // value saved stays in the field.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", showProgressOnReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Applies the theme, reads the default play mode, binds to AudioService unless a binding
     * already exists or was requested, registers the three receivers, and refreshes the playback
     * UI.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        playlistMode = PodcastPreferences
                .getDefaultPlayMode(this);

        Intent intent = null;

        // The bind intent uses the START action with PLAYER_TYPE 3. `bindRequested` stops repeated
        // starts from binding twice before the connection arrives.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                intent = new Intent("com.mivorio.dev137436.app223351.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Each receiver is registered only while its field is null. onStop unregisters it and
        // nulls the field, so the next onStart registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds, unregisters the receivers and clears cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio100120_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // The binding is released when a bind was merely requested too, because bindService was
        // already called in that case.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped, so later calls look them up again.
        trackTitleView = null;
        seekBar = null;

        hideProgressIndicator();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService myService = audioService;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no update in this screen.
        }
    }

    /**
     * Applies service broadcasts to the title, time, seek bar and buttons. It ignores every
     * broadcast while the service plays another playlist, and ignores TRACK_CHANGED entirely.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingCurrentPlaylist()) {
                if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);
                    // The state extra must hold a PlaybackState constant name, or valueOf throws.
                    switch (PlaybackState.valueOf(state)) {
                    // Preparing shows the new title and the pause button, and resets the time
                    // before playback starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;

                    // Stopped blanks the title unless it already shows the no_track text.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;

                    // Paused shows the play button and starts the blinking time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;

                    default:
                        break;
                    }
                    // Rows are redrawn after every state change, so per-row playing indicators
                    // follow the service.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action)) {
                    // The position extra defaults to 0. The time text is updated even when the
                    // seek bar is not available.
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text becomes the no_track string. Non-empty text is blanked while the
                    // service is stopped and the title is not no_track, which matches the Stopped
                    // handling.
                    String text = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
                    if (text != null && text.length() != 0) {
                        if (audioService != null && audioService.getState() == PlaybackState.Stopped
                                && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    } else {
                        text = getString(R.string.no_track);
                    }
                    setTrackTitle(text);
                } else if (!"com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action)) {
                    // The error message replaces the title only when the broadcast carries one.
                    String message = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
                    if (message != null) {
                        setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Applies playlist manager results. Loaded or expanded playlists replace `playlist` and are
     * synced into the service. A missing stored playlist triggers expansion, and an expansion
     * error hides the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean updateService = true;
            String action = intent.getAction();
            if ("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // `updateService` becomes false when there is no service, or when the service
                // holds a playlist other than the one shown before the replacement. A service with
                // no playlist is updated.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = getPlaylistMode();
                // The loaded playlist is read from the manager's static slot. The broadcast only
                // signals that it is ready.
                Playlist loadedPlaylist = Radio100120_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(mode);
                    syncServicePlaylist(playlist);
                    updateListAdapter(getListView());
                    // The loaded playlist is saved again right away. The expanded path relies on
                    // SAVE_AFTER_EXPANDING instead.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.resetState();
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No stored playlist was found, so it is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = getPlaylistMode();
                Playlist expandedPlaylist = Radio100120_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(mode);
                    syncServicePlaylist(playlist);
                    updateListAdapter(getListView());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.resetState();
                    }
                }
                // The progress started by expandPlaylist is hidden even when the manager returned
                // no playlist.
                hideProgressIndicator();
            } else if (!"com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev137436.app223351.Radio100120.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR broadcasts reach here. The status extra must be a PlaylistStatus
                // name, and only ERROR_EXPANDING changes the screen.
                String status = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        hideProgressIndicator();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's result and error broadcasts, and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ringtone results need no update in this screen.
        }
    }
}
