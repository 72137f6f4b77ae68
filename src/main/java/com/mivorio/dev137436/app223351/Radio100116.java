/*
 * Runs one radio screen: a track list with transport buttons, shuffle and repeat toggles, a share
 * action and a track-info dialog. The list comes straight from the four Radio100116 resource
 * arrays when no entry needs expanding. Otherwise `playlist` is replaced each time a
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast arrives, and the new playlist is handed to the
 * audio service. Track info runs in three steps: the context menu stores trackInfoItem and shows
 * dialog 3, onPrepareDialog starts a lookup task for it, and the callbacks fill the info* fields
 * that dialog 2 shows. The dialog texts, the pending item, the refresh flags and the status text
 * go into the instance state and are read back in onCreate; the list position goes into the
 * activity's preferences.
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
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
 * List activity for one radio playlist. It binds to AudioService for playback and asks
 * Radio100116_PlaylistManager, through intents, to load, expand and save the playlist. The manager
 * answers with broadcasts. The three receivers exist only between onStart and onStop.
 */
public class Radio100116 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The FILENAME extra of every LOAD and SAVE intent and of the EXPAND intent, so that loading,
     * saving and expanding all work on the same stored playlist file.
     */
    private static final String PLAYLIST_FILENAME = "Radio100116_playlist.json";
    /**
     * Passed to PlaylistExpander.setName both when the playlist is built from the resource arrays
     * in onCreate and when an empty one is built for expanding.
     */
    private static final String AUDIO_PLAYLIST_NAME = "Radio100116/radio_playlist_223351_137436_100116";

    /**
     * Receiver for broadcast intents sent by the audio player.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Receiver for broadcast intents from the "set ringtone" service.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Handles the playlist manager's answers: LOADED and EXPANDED swap in the manager's current
     * playlist, NOT_LOADED starts an expand, and ERROR with ERROR_EXPANDING hides the refresh
     * spinner.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * True if the playlist is able to be expanded from the resources.
     */
    private boolean playlistExpandable;

    /**
     * True if the refresh progress indicator should be shown once the refresh
     * menu item is available.
     */
    private boolean progressPending;

    /**
     * True if we need to show a refresh action.
     */
    private boolean needRefreshAction;

    /**
     * Static, so all Radio100116 instances share one helper; onCreate asks it for the display mode
     * of "list" before setting the action bar title.
     */
    private static ActionBarHelper2 sThemeHelper = new ActionBarHelper2();

    /**
     * -1 means the style is not read yet; onCreate fills it once from ActionBarHelper.getStyle.
     * onStart, the share text and the context-menu share then reuse it.
     */
    int themeResId = -1;

    /**
     * Default playback mode.
     */
    private PlaybackType streamType = PlaybackType.STREAM;

    /**
     * Current playlist for this activity. This may be a different instance
     * than the one held by the audio service if we reloaded the playlist
     * but the service is still playing.
     */
    Playlist playlist;

    /**
     * The one instance of the Toast object we'll use to display pop-up messages.
     */
    private Toast toast = null;

    /**
     * The audio service.
     */
    AudioService audioService;
    boolean cacheServiceBound;

    /**
     * The audio cache service.
     */
    AudioCacheService cacheService;

    /**
     * True if the audio service is bound.
     */
    boolean audioServiceBound = false;

    /**
     * True if we've requested binding to the audio service.
     */
    private boolean bindRequested = false;

    /**
     * True if the "set as ringtone" command is available.
     */
    private boolean ringtoneAllowed = false;

    /**
     * True if the "use as notification" command is available.
     */
    private boolean notificationAllowed = false;

    /**
     * True if the "set as alarm sound" command is available.
     */
    private boolean alarmAllowed = false;

    /**
     * True if the "share" command is available.
     */
    private boolean shareAllowed = true;

    /**
     * True if we should be showing track info in a dialog.
     */
    boolean infoDialogVisible;

    /**
     * Handle to the track info view.
     */
    private View trackInfoView;
    /**
     * Cancelled and cleared in onStop along with the other per-start state.
     */
    private PlayerRefreshCacheStatusTask metadataTask;

    /**
     * Track info currently being retrieved.
     */
    AudioItem trackInfoItem;
    /**
     * Texts of track info dialog 2, filled by setStreamTrackInfo or by the file and asset
     * callbacks, and read by onPrepareDialog. infoComment is shown in the year row and saved as
     * "TrackInfoYear"; infoExtra is shown in the shoutcast row and saved as "TrackInfoShoutcast".
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoComment;
    String infoExtra;
    String infoDescription;

    /**
     * Vertical scroll of the info dialog's scroll view. It is written in onSaveInstanceState only
     * while the dialog shows, and restored in onCreate with 0 as the default.
     */
    int savedScrollY;

    /**
     * The async task we'll use to get file track info.
     */
    InfoTask infoTask;

    /**
     * Text view holding the track title.
     */
    private TextView trackTitleView;

    /**
     * Looked up lazily in the Stopped branch of the state receiver and set to null in onStop, so
     * the next start looks it up again.
     */
    SeekBar progressBar;

    /*
     * Text view holding current player time (if used).
     */
    TextView statusView;
    /**
     * Found once in onCreate and wired to onClick. updatePlayPauseButtons keeps play and pause as
     * opposites when both exist: one is VISIBLE and the other GONE.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Current status text string. If the activity is recreated, we restore the saved
     * value and display it until it is replaced.
     */
    String statusText;

    /**
     * While this is false, onCreateOptionsMenu removes the share item and no ShareActionProvider
     * is set up.
     */
    private boolean shareMenuEnabled = false;
    boolean blinkOn = false;
    /**
     * Made on the thread that creates the activity. The track-info steps are posted to it, so they
     * run after onPrepareDialog or a callback returns rather than inside it.
     */
    private final Handler handler = new Handler();

    /**
     * Added to list positions to get playlist indexes. Nothing here assigns it, so it stays 0 and
     * a list position is the playlist index itself.
     */
    private int listOffset;

    /**
     * Handle to the refresh menu item.
     */
    private MenuItem refreshItem;

    /**
     * Saved in onSaveInstanceState and picked up in onRestoreInstanceState. onResume applies it
     * once and then clears it, so later resumes keep the list where the user left it.
     */
    private Parcelable listState;

    /**
     * Bound in onStart and in playTrackAt when not yet bound, and unbound in onStop. The
     * connection gets this activity, so it can set the activity's fields.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * The most recent bad /7 file result (we don't pester the server if we've
     * already gotten a bad result).
     */
    volatile String errorItemId;

    /**
     * True if playback of the first track should start once the playlist
     * has been put into the list.
     */
    boolean pendingRestore;

    /**
     * This timer ticker blinks the time display while playback is paused.
     */
    DelayedHider progressTicker = new DelayedHider(new BlinkIndicatorTask(this));

    /**
     * This timer ticker keeps the progress slider, if any, up to date with the
     * audio service's current position.
     */
    Runnable progressRunnable = new ProgressUpdateTask(this);

    /**
     * Builds the "listening to" label text for the specified track.
     *
     * @param item The audio item to describe.
     *
     * @return The track label.
     */
    private String buildTrackLabel(AudioItem item) {
        // Builds the label from the item's title, then an optional "(track, album, artist)" part,
        // then the URI when it may be shown. For example, title "Jazz FM", track title "Song",
        // artist "Band" and no album give "Jazz FM (Song, Band)". A null item gives an empty label,
        // which is not put into the listening_to text.
        String text;

        // A null item yields "", so the final line returns "" and callers fall back to the app
        // name.
        if (item == null) {
            text = "";
        } else {
            text = item.getTitle();

            // With no title, the label is the URI alone: no bracketed part and no second URI. If
            // the URI is also null or empty, the label is "".
            if (text == null || text.length() <= 0) {
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            } else {
                String title = item.getTrackTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();

                // Each part counts only when it is non-null and non-empty, so an empty album
                // string is skipped like a missing one.
                boolean gotTitle = title != null && title.length() > 0;
                boolean gotAlbum = album != null && album.length() > 0;
                boolean gotArtist = artist != null && artist.length() > 0;

                // Parts are joined with ", " in the order track, album, artist. Example: title
                // "Jazz FM", album "Live" and artist "Band" with no track title give "Jazz FM
                // (Live, Band)".
                if (gotTitle || gotAlbum || gotArtist) {
                    text += " (";
                    if (gotTitle) {
                        text += title;
                        if (gotAlbum) {
                            text += ", " + album;
                        }
                        if (gotArtist) {
                            text += ", " + artist;
                        }
                    } else if (gotAlbum) {
                        text += album;
                        if (gotArtist) {
                            text += ", " + artist;
                        }
                    } else if (gotArtist) {
                        text += artist;
                    }
                    text += ")";
                }

                // A visible URI is appended after a space, so the label becomes title, bracketed
                // part, space, URI. The space is only added when the text so far is non-empty.
                if (item.isUriVisible()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        }

        // An empty label gives "" rather than a bare "listening to" phrase. Callers such as the
        // share actions test for "" and substitute the app name.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Asks the manager for the stored playlist. maxAgeMillis goes out as MAX_AGE_MILLISECS:
     * onCreate passes 0 or 86400000 (24 × 60 × 60 × 1000 ms, one day), and onRestart passes one
     * day. The manager's answer arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.action.LOAD",
                null, this, Radio100116_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * The first call creates the adapter; later calls only swap the playlist into the existing
     * one, so the list keeps its adapter across reloads.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio100116));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll written by savePreferences. With no saved values, (0, 0) puts
            // the first row at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs at most once per pendingRestore: it starts track 0 when the service is idle, or
            // stopped on a different playlist, and then clears the flag whether or not it played.
            if (pendingRestore && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isStopped() && !samePlaylist)) {
                    playTrackAt(0);
                }
                pendingRestore = false;
            }
        }
    }

    /**
     * Shows track info for the specified item.
     *
     * @param item The item to show the info for.
     *
     * @param channelInfo The channel info object.
     */
    void showTrackInfo(AudioItem item, StreamInfo channelInfo) {
        // Both are cleared before posting, so no lookup counts as pending from here on.
        // onSaveInstanceState then no longer stores GettingTrackInfo.
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            // Posted, so the dialog swap runs after the current callback returns; the task gets
            // the item and the stream info.
            handler.post(new ShowLoadedTrackTask(this, item, channelInfo));
        }
    }

    /**
     * Fills in the track info fields for a stream from its metadata.
     *
     * @param item The stream's audio item.
     *
     * @param info The stream metadata, or the empty instance if there is none.
     */
    void setStreamTrackInfo(AudioItem item, StreamInfo info) {
        // The info counts as missing when it is null or equal (==) to StreamInfo.empty(); the
        // dialog then shows the item title and no status rows.
        if (info != null && info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // The song is put under the station title with a blank line between. Example:
                // "Jazz FM", line separator twice, then "Song".
                infoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                infoTitle = item.getTitle();
            }
            // Five lines: online or offline (any nonzero stream status counts as online), current
            // and unique listeners, peak, maximum and bitrate.
            infoExtra = new StringBuilder()
                    .append(info.getStreamStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate()))).toString();
        } else {
            infoTitle = item.getTitle();
            infoExtra = "";
        }
        // Artist, album and the year-row text are cleared, so rows left over from an earlier file
        // lookup are hidden when onPrepareDialog runs.
        infoArtist = "";
        infoAlbum = "";
        infoComment = "";
        infoDescription = item.getDescription();
    }

    /**
     * Returns true if the specified URI has been downloaded to the audio cache.
     *
     * @param uri The URI to check.
     *
     * @return True if the cached file exists.
     */
    boolean isCached(String uri) {
        // The checks short-circuit, so getFilePath is never called without a cache service or with
        // a null or empty URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands a (re)loaded playlist to the audio service, keeping the service's
     * current track and playback state.
     *
     * @param newPlaylist The playlist to hand over.
     */
    void attachPlaylistToService(Playlist newPlaylist) {
        // With no service or no playlist, nothing is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.beginUpdate();
                // When the service holds something other than this activity's playlist, it must
                // still be the same playlist by isSamePlaylist; otherwise the method returns and
                // the service keeps its own playlist untouched.
                if (!servicePlaylist.isSameAs((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is kept as long as it still points at the
                    // service's current item. Otherwise the item is looked up in the new playlist,
                    // first as an item and then by URI.
                    int index = servicePlaylist.getCurrentIndex();
                    // Example: service index 2 holding the playing item keeps index 2. An index of
                    // -1, with the item found by URI at 4 in the new playlist, gives 4.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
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
                    // An index of -1, or one outside the new playlist, leaves the new playlist's
                    // own current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new playlist on both branches,
                // so list rows reflect what is really playing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // setPlaylist then applyPlaylist, the same order every other call site here uses.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * Sets the current playlist order and persists it.
     *
     * @param mode      The playlist order.
     *
     * @param message   Optional status message; if null or zero-length, nothing
     *                  is displayed.
     */
    private void setPlaylistOrder(PlaylistMode mode, String message) {
        // The order is set on this activity's playlist and on the service's, so the two agree even
        // when they are different instances.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist existingPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (existingPlaylist != null) {
            existingPlaylist.setPlaylistMode(mode);
        }

        // Save the settings for the next time we start the app.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the saved value is in place before the toast
                // shows.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the current repeat mode and persists it.
     *
     * @param mode The repeat mode.
     *
     * @param message Optional status message; if null or zero-length, nothing
     * is displayed.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The service, the activity playlist and the saved REPEAT_MODE are all updated. onClick
        // reads REPEAT_MODE back to pick the next mode in its rotation.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(boolean isNowPlaying) {
        boolean showPause;

        // Pause shows only while playing and only when the service plays this activity's playlist.
        // Playback started from another screen shows play here.
        showPause = isNowPlaying && isAutoResume();

        // Looked up on demand, so this also works when called before onCreate has found the
        // buttons.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Check if the provided string is different from the last bad /7 file result.
     *
     * @param htmlString The string to check.
     *
     * @return True if the string is different.
     */
    boolean isDifferentFromLast(String htmlString) {
        // False for null, so a null stream URL never starts a metadata fetch. errorItemId is
        // volatile, so a value written on another thread is seen here.
        boolean result = false;

        if (htmlString != null) {
            if (!htmlString.equals(errorItemId)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Requests the audio service to go to the specified track of the current playlist
     * and begin playback.
     *
     * @param index The track index to switch to.
     */
    private void playTrackAt(int index) {
        // The index is set on the activity's playlist first, so the service is handed a playlist
        // whose current index already matches the track requested.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem nextItem = (AudioItem) getListAdapter().getItem(index);
        if (nextItem != null) {
            // Without a service the new index is kept, but no playback is asked for.
            if (audioService != null) {

                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setAutoResume(false);

                // Send the intent to start the audio player service.
                Intent serviceIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());

                // TRACK_INDEX names the track for the play action started next.
                serviceIntent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", index);

                startService(serviceIntent);

                // Cleared so the next refreshControls reads the new now-playing text; it only
                // sets the title while this view is null.
                trackTitleView = null;

                // Binds if not yet bound; refreshControls then runs from the connection.
                // Otherwise refresh at once.
                if (!audioServiceBound) {
                    bindRequested = true;
                    bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    refreshControls();
                }
            }
        }
    }

    /**
     * Show the specified message in a pop-up "toast".
     *
     * @param message The text to display.
     */
    private void showToast(String message) {
        // A single Toast is reused, so a new message replaces the one on screen instead of
        // queueing behind it.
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

    void setTimeText(String text) {
        // Cached after the first lookup; refreshControls also uses this view to schedule the
        // once-a-second progress updates.
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.time_current);
        }

        if (statusView != null) {
            statusView.setText(text);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is set even when the view is missing, so onSaveInstanceState can store it and
        // onCreate can draw it again.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void expandPlaylist() {
        // Uses the application context for the EXPAND intent.
        Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio100116_PlaylistManager.class);

        // The playlist is built here without loading the resource arrays, unlike in onCreate. It
        // is passed through the static setCurrentPlaylist before the intent, and the intent names
        // the four arrays and the file to save to.
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist apl = expander.setName(AUDIO_PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (apl != null) {
            Radio100116_PlaylistManager.setCurrentPlaylist(apl);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio100116_track_files);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio100116_track_titles);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio100116_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio100116_track_types);
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            // With this set, no save is started from the EXPANDED broadcast.
            intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);

            // The spinner stays until a PLAYLIST_EXPANDED broadcast, or an ERROR carrying
            // ERROR_EXPANDING, hides it.
            showRefreshProgress();
        } else {
            // When build returns null, nothing is sent to the manager. The list is rebound to
            // whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Gets the playlist order.
     *
     * @return The playlist order.
     */
    final PlaylistMode getPlaylistOrder() {
        PlaylistMode result = null;

        // Sources are tried in order: this activity's playlist, then the service's mode, then the
        // saved mode. Example: before any playlist is loaded and before the service connects, the
        // saved mode is used.
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = AudioService.getSavedPlaylistMode(this);
            }
        }

        return result;
    }

    /**
     * Saves the screen position and other configuration properties.
     */
    private void savePreferences() {
        // The first visible row and its top offset in pixels. Example: row 5 scrolled 30 px up is
        // stored as listIndex 5 and listTop -30, which updateListAdapter's setSelectionFromTop
        // puts back.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Player state and current track are stored only when a playlist exists; the
                    // list position is stored in any case.
                    editor.putString("playerState",
                            playlist.getPlaybackState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }

    }

    /**
     * Returns true if the audio service is using this activity's playlist.
     *
     * @return True if the service's playlist is this activity's playlist.
     */
    final boolean isAutoResume() {
        boolean isPlaying;
        Playlist apl;

        // False when either the service or the playlist is missing, so callers may use
        // audioService once this returns true.
        isPlaying = (audioService != null && playlist != null);

        if (isPlaying) {
            apl = audioService.getPlaylist();
            isPlaying = playlist.isSamePlaylist(apl);
        }

        return isPlaying;
    }

    /**
     * Returns true if this device has telephony, or if that can't be determined.
     *
     * @return True unless the device reports no phone type.
     */
    private boolean isNonPhoneDevice() {
        boolean result;
        TelephonyManager tm = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);

        result = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return result;
    }

    private Intent buildShareIntent() {
        String text = "";

        // While the service is active, its now-playing text is used unless it equals the no_track
        // string. It is used even when the service plays another screen's playlist, followed by
        // the URI if visible.
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriVisible()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Without active playback, the current item of this activity's playlist is used,
            // labelled as in buildTrackLabel.
            text = buildTrackLabel(playlist.getCurrentItem());
        }

        // Falls back to "listening to" plus the app name, so the shared text is never empty.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeResId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * Shows the "refresh" progress indicator.
     */
    private void showRefreshProgress() {
        // The refresh item exists only once the options menu is built. Before that,
        // progressPending remembers the request, and onCreateOptionsMenu replays it.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Hides the "refresh" progress indicator.
     */
    final void hideRefreshProgress() {
        // The pending flag is cleared too, so a menu built later does not start a spinner for an
        // expand that has ended.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Updates the now-playing information.
     */
    final void refreshControls() {
        // Nothing is updated while the service is missing or plays another playlist, so another
        // screen's playback does not overwrite these controls.
        if (audioService != null && isAutoResume()) {
            if (audioService.isActive()) {
                // The title is set only while the title view is not cached, which is after onStop
                // or playTrackAt cleared it. Broadcasts keep it current otherwise.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();

                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // Starts the once-a-second progressRunnable on the time view's queue; without a
                // time view no updates are scheduled.
                if (audioService.isPlaying()) {
                    if (statusView != null) {
                        statusView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the current playlist.
     */
    final void savePlaylist() {
        // The playlist is passed through the static setCurrentPlaylist before the SAVE intent
        // starts. This runs after each PLAYLIST_LOADED and in onStop.
        Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.action.SAVE",
                null, this, Radio100116_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio100116_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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

            // Play hands this playlist to the service and asks for its current index, 0 when there
            // is no playlist. PLAYER_TYPE 3 matches the value sent when binding in onStart.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent serviceIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    serviceIntent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX",
                            playlist == null ? 0 : playlist.getCurrentIndex());
                    serviceIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);

                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, the previous action goes to the service.
                // Otherwise only the activity's playlist cursor moves, and the list is redrawn so
                // the highlight follows; nothing plays.
                if (isAutoResume()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Same rule as previous: the service only moves when it plays this playlist. A
                // manual next on the local playlist is passed as AdvanceReason.MANUAL.
                if (isAutoResume()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders and shows a toast naming the new state.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Rotate through the repeat modes.
                switch (RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF, starting from the saved
                    // REPEAT_MODE (OFF when none is saved) rather than from the playlist. The
                    // saved name must be a RepeatMode name.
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // onCreateContextMenu uses the list position as the item id and the command as the group
        // id: 4 is share and 6 is track info.
        int position = item.getItemId();

        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 4:
                    // Even when sharing is not allowed, the share entry is marked handled, so
                    // super does not receive it.
                    if (shareAllowed) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem == null) {
                                // A position that no longer maps to an item (for example after a
                                // reload shrank the list) gives a toast instead of a share.
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                String text = buildTrackLabel(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeResId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // trackInfoItem must be set before showDialog(3), because
                            // onPrepareDialog for dialog 3 reads it to decide which lookup to
                            // start.
                            trackInfoItem = audioItem;
                            // Dialog 3 retrieves the track info.
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                // Any other group (1 to 3, the ringtone, notification and alarm entries) goes to
                // super unhandled.
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return handled || super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is inflated with the radio controls layout, and NO_ID keeps the controls' own
        // root id. If inflation gives no view, the stub is hidden.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(View.NO_ID);
            View mainView = controlStub.inflate();
            if (mainView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) mainView.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // If the color can't be parsed, the title keeps its layout color.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        // Only the first onCreate of an instance reads the style; after that the cached value is
        // used.
        if (themeResId == -1) {
            themeResId = ActionBarHelper.getStyle((Context) this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            String showAs = sThemeHelper.getDisplayMode(this, "list");
            ActionBarHelper.setTitle(ab, false, showAs);
            ActionBarHelper.applyTheme(this, ab, themeResId);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // Translucent dark gray frosting.
            v.setBackgroundColor(0x7F333333);
        }

        boolean waitingForTrackInfo = false;

        // Restores what onSaveInstanceState wrote, under the same keys.
        if (savedInstanceState != null) {
            infoDialogVisible = savedInstanceState.getBoolean("ShowingTrackInfo");

            errorItemId = savedInstanceState.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + errorItemId;

            // A restored item means a lookup was pending when the activity went away. That is why
            // the playlist is then reloaded with a maximum age of 0.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                waitingForTrackInfo = true;
            }

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoComment = savedInstanceState.getString("TrackInfoYear");
            infoExtra = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            savedScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The saved status text is drawn at once, before the service connects and the
            // broadcasts update it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Reset on every create; restarting playback is only done once this flag has been set
        // again.
        pendingRestore = false;

        // While the manager is idle: an expandable playlist is requested from the manager and
        // arrives by broadcast; otherwise it is built from the resource arrays at once and shown.
        if (!Radio100116_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio100116_track_types,
                    R.array.Radio100116_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Reload at once if track info is involved, else accept a playlist up to a day old.
                loadPlaylist((infoDialogVisible || waitingForTrackInfo)
                    ? 0 : 86400000L);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                // The same four resource arrays that the EXPAND intent names, read directly
                // because no entry needs expanding.
                playlist = expander.setName(AUDIO_PLAYLIST_NAME)
                        .loadResources(this,
                        R.array.Radio100116_track_files,
                        R.array.Radio100116_track_titles,
                        R.array.Radio100116_track_descriptions,
                        R.array.Radio100116_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is already loading or expanding, no second request is sent. A
            // fresh start works out expandability; a re-created activity keeps the restored flags.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio100116_track_types,
                        R.array.Radio100116_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expand already under way shows the spinner, deferred until the menu exists.
            if (Radio100116_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.setup(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityInitializer.init(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Converts the touched list row into a playlist index, the same way onContextItemSelected
        // does.
        int index = info.position + listOffset;

        // For an invalid index no entries are added, so only the entries super adds appear.
        boolean validIndex = playlist != null && playlist.isValidIndex(index);

        if (validIndex) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // The item id carries the list position, which onContextItemSelected adds
                // listOffset to again.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone, notification and alarm entries stay off: their flags are false.
            if (ringtoneAllowed && isNonPhoneDevice()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            // The share entry uses group 4, which onContextItemSelected matches.
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            // Id 0 is built by DialogFactory; ids 2 and 3 are the track info dialog and its
            // progress dialog.
            case 0:
                result = DialogFactory.create(this);
                break;

            case 2:
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll position.
                LayoutInflater inflater = LayoutInflater.from(this);
                //noinspection ConstantConditions
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayerResetLoadingOnClick(this))
                        .setOnCancelListener(new PlayerResetLoadingOnCancel(this));
                result = builder.create();
                break;

            // An indeterminate spinner shown while the info lookup runs. Its cancel listener gets
            // this activity.
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                result = pd;

                //noinspection ConstantConditions
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new PlayerCancelLoadOnCancel(this));
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The provider is configured only while sharing is enabled; otherwise the share item is
        // removed from the menu.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Retrieve the "share by message" provider.
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                if (sap != null) {
                    sap.a("share_history.xml");
                    sap.a(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is kept only when the refresh action is wanted. A spinner requested before
        // the menu existed is started now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            // Set to null with the removed item, so showRefreshProgress and hideRefreshProgress
            // never touch a stale item.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        // Cancelled with interruption, so the task's result is not delivered to this destroyed
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;

        audioService = null;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A row click plays the matching playlist index; negative indexes are ignored.
        int index = position + listOffset;

        if (index >= 0) {
            playTrackAt(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            // The list position is saved before expanding, so updateListAdapter puts the list back
            // where it was once the expanded playlist arrives.
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The shuffle entries leave handled false, so ActionBarHelper.handleOptionsItem and
            // super also see them.
            case R.id.shuffle_mode_on:
                setPlaylistOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat entries count as handled only when a playlist exists; without one they fall
            // through unchanged.
            case R.id.repeat_mode_off:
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
                if (playlist != null) {
                    AudioService service = audioService;
                }

                // This entry always ends in the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();

                handled = true;
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        // The list position is saved on every pause, so updateListAdapter can restore it when the
        // list is rebuilt.
        savePreferences();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Fills dialog 2 only while it is marked as showing and its view exists. Each
                // row's heading, line and text are shown together when its value is non-empty, and
                // hidden together otherwise.
                if (infoDialogVisible && trackInfoView != null) {
                    TextView tv;

                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        // An empty title falls back to the track_has_no_title string, so the title
                        // row is never blank.
                        if (infoTitle != null && infoTitle.length() > 0) {
                            tv.setText(infoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (infoArtist != null && infoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    // The year row shows infoComment, which is saved and restored under
                    // "TrackInfoYear".
                    if (infoComment != null && infoComment.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoComment);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    // The shoutcast row shows infoExtra, the status lines built by
                    // setStreamTrackInfo; for files it is left empty and the row hidden.
                    if (infoExtra != null && infoExtra.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoExtra);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (infoDescription != null && infoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(infoDescription);
                            tv.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // The scroll is posted, so it runs after the dialog's layout
                                // instead of on a view that has not been laid out yet.
                                sv.post(new PlayerScrollToPositionTask(this, sv));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                // Preparing dialog 3 starts the lookup, so a new lookup is started each time the
                // dialog is shown.
                AudioItem infoItem = trackInfoItem;

                if (infoItem == null) {
                    if (handler != null) {
                        // With no item, the error task is posted and no lookup starts.
                        handler.post(new PlayerTrackInfoErrorTask(this));
                    }
                    break;
                }

                if (infoItem.getType().isLiveStream()) {
                    String streamUrl = infoItem.getUri();

                    // A stream's metadata is fetched unless its URL equals errorItemId; in that
                    // case the dialog is shown with empty info.
                    if (isDifferentFromLast(streamUrl)) {
                        trackInfoItem = infoItem;
                        PlayerTrackLoadCallback callback = new PlayerTrackLoadCallback(this, infoItem);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        infoTask = task;
                        // The URI is fetched as a stream status page; the callback gets this
                        // activity and the item.
                        task.execute(new String[]{infoItem.getUri()});
                    } else {
                        StreamInfo channelInfo = StreamInfo.empty();

                        // The known-bad case shows the dialog straight away with the empty info,
                        // through the same path a fetched result takes.
                        showTrackInfo(infoItem, channelInfo);
                    }
                } else {
                    trackInfoItem = infoItem;

                    PlayerTrackInfoCallback callback = new PlayerTrackInfoCallback(this, infoItem);

                    if (infoItem.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        infoTask = task;
                        try {
                            String trackurl = infoItem.getUri();
                            // A non-empty playlist folder is put in front of the asset path.
                            // Example: folder "clips" and URI "a.mp3" open "clips/a.mp3".
                            String trackfolder = playlist != null ? playlist.getFolder() : null;
                            if (trackfolder != null && !"".equals(trackfolder)) {
                                trackurl = trackfolder + "/" + trackurl;
                            }
                            task.execute(getAssets().openFd(trackurl));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset can't be opened, the pending state is cleared and a
                            // dialog is posted for the item without tag info.
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new PlayerShowTrackDialogTask(this, infoItem));
                            }
                        }
                    } else {
                        // Any other item is read as a file at its URI.
                        FileMetadataTask task = new FileMetadataTask(callback);
                        infoTask = task;
                        task.execute(new String[]{infoItem.getUri()});
                    }
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed. A stored EXPANDED status expands again; SAVED
        // reloads a playlist up to a day old; other statuses leave the list as it is.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus playlistStatus
                    = Radio100116_PlaylistManager.readStatus(this);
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

        // Only kept here; the list is not ready for it until onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            //noinspection ConstantConditions
            getListView().onRestoreInstanceState(listState);
            // Applied once and then cleared, so a later resume does not jump back to an old
            // position.
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //noinspection ConstantConditions
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // If we're waiting for track info, remember which item it is for.

        if (trackInfoItem != null) {
            // The pending item is written only while a lookup runs; onCreate takes its presence as
            // "a lookup was pending".
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", errorItemId);
        outState.putBoolean("ShowingTrackInfo", infoDialogVisible);
        // The scroll is read only while dialog 2 shows; otherwise the last value read is not
        // written to the bundle.
        if (infoDialogVisible && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                savedScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", savedScrollY);
            }
        }

        // The dialog texts are always written, so a re-created dialog shows the same values
        // without a new lookup.
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoComment);
        outState.putString("TrackInfoShoutcast", infoExtra);
        outState.putString("TrackInfoDescription", infoDescription);

        // Remember the refresh progress state.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateStyle(getSupportActionBar(), themeResId);
        // The default play mode is read again on every start, so a preference change made
        // elsewhere takes effect here.
        streamType = PodcastPreferences.getDefaultPlayMode(this);

        // bindRequested blocks a second bind while the first connection is still on its way.
        if (!audioServiceBound && !bindRequested) {
            bindRequested = true;

            // Connect to the playback service, creating it if necessary.

            Intent serviceIntent = new Intent("com.mivorio.dev137436.app223351.audio.action.START",
                    null, this, AudioService.class);
            // The same player type that the play button sends.
            serviceIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);

            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created only when null, so a start that follows another start without a
        // stop does not register twice.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter
                    = new IntentFilter("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter(
                    "com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter pmIntentFilter = new IntentFilter(
                    "com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.PLAYLIST_LOADED");
            pmIntentFilter.addAction(
                    "com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            pmIntentFilter.addAction(
                    "com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.PLAYLIST_SAVED");
            pmIntentFilter.addAction(
                    "com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            pmIntentFilter.addAction(
                    "com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.ERROR");
            pmIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, pmIntentFilter);
            }
        }

        // Brings the controls up to date right away when the service is already bound; otherwise
        // the update waits for the connection.
        refreshControls();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio100116_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds even when only a bind was requested, and clears both flags so the next onStart
        // binds again.
        if (audioServiceBound || bindRequested) {
            unbindService(audioConnection);
            audioServiceBound = false;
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

        // Cached views are dropped, so refreshControls sets the title again and the seek bar is
        // looked up again after a restart.
        trackTitleView = null;

        progressBar = null;

        // Also clears any pending spinner request, so the next menu build starts clean.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    /**
     * Registered in onStart for the player's state, now-playing, position, track and error
     * broadcasts. All of them are ignored unless the service plays this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (isAutoResume()) {
                if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
                    int playerType = intent.getIntExtra(
                            "com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be a PlaybackState name, because valueOf does not
                    // accept any other value.
                    PlaybackState state = PlaybackState.valueOf(stateName);
                    switch (state) {
                        case Stopped:
                            if (progressBar == null) {
                                progressBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            updatePlayPauseButtons(false);
                            // Stopping the ticker and showing the time label ends any blink from a
                            // pause, so the label does not stay hidden.
                            if (progressTicker != null
                                    && statusView != null) {
                                progressTicker.stop();
                                statusView.setVisibility(View.VISIBLE);
                            }
                            // On stop, the title is cleared unless it already shows no_track.
                            if (statusText != null
                                    && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (progressTicker != null
                                    && statusView != null) {
                                progressTicker.stop();
                                statusView.setVisibility(View.VISIBLE);
                            }
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (progressTicker != null) {
                                // A pause starts the ticker that blinks the elapsed time; any
                                // later state change stops it.
                                progressTicker.start();
                            }
                            break;
                        case Playing:
                            refreshControls();
                            updatePlayPauseButtons(true);
                            if (progressTicker != null
                                    && statusView != null) {
                                progressTicker.stop();
                                statusView.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                    // The list is redrawn after every state change, so row markings follow the
                    // playback state.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action)) {
                    if (progressBar != null) {
                        // Only the seek bar depends on the branch; the time label gets the same
                        // formatted seek position either way.
                        int seekPos = intent.getIntExtra(
                                "com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                        progressBar.setProgress(seekPos);
                        setTimeText(TimeFormatter.format(seekPos));
                    } else {
                        int seekPos = intent.getIntExtra(
                                "com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(seekPos));
                    }
                } else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String npText = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
                    // An empty now-playing text shows as no_track. While the service is stopped, a
                    // title other than no_track is blanked instead. Example: any text that arrives
                    // after a stop, while a track name is still shown, yields "".
                    if (npText == null || npText.length() == 0) {
                        npText = getString(R.string.no_track);
                    } else {
                        if (audioService != null
                                && audioService.getState() == PlaybackState.Stopped) {
                            if (statusText != null
                                    && !statusText.equals(getString(R.string.no_track))) {
                                npText = "";
                            }
                        }
                    }
                    setTrackTitle(npText);
                } else if ("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do when the track changes.
                } else if ("com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action)) {
                    // A non-null error message replaces the track title; a null one is ignored.
                    String errorText = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
                    if (errorText != null) {
                        setTrackTitle(errorText);
                    }
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before playlist is replaced, so it compares the service's playlist
                // with the previous one.
                boolean attachToService = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                // Each loaded playlist gets repeat OFF. Its order is read before `playlist` is
                // replaced, so the previous playlist's order carries over.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = getPlaylistOrder();
                Playlist loaded = Radio100116_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    attachPlaylistToService(playlist);
                    updateListAdapter(getListView());
                    // A fresh load is saved back at once, through the same static slot that
                    // savePlaylist uses.
                    savePlaylist();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.applyPlaylist();
                    }
                    refreshControls();
                    // After a reload while paused, the blink ticker starts again, because
                    // refreshControls does not start it.
                    if (audioService != null && isAutoResume()
                            && audioService.getState() == PlaybackState.Paused) {
                        if (progressTicker != null) {
                            progressTicker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // With no usable stored playlist, the playlist is expanded from the resources
                // instead.
                expandPlaylist();
            } else if ("com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same steps as LOADED, except that no save is started here.
                boolean attachToService = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = getPlaylistOrder();
                Playlist expanded = Radio100116_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    attachPlaylistToService(playlist);
                    updateListAdapter(getListView());
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.applyPlaylist();
                    }
                }
                // The spinner is hidden even when the manager has no playlist, so it cannot stay
                // on after an expand.
                hideRefreshProgress();
            } else if ("com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do once the playlist is saved.
            } else if ("com.mivorio.dev137436.app223351.Radio100116.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING changes
                // anything: it hides the spinner that expandPlaylist started.
                String stateName = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
                if (stateName != null) {
                    PlaylistStatus pls = PlaylistStatus.valueOf(stateName);
                    switch (pls) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of the ringtone service, and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // No feedback is shown for either broadcast.
            if ("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
