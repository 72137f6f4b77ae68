/*
 * Runs a radio playlist screen that lists the playlist's tracks, controls the bound audio service
 * through intents and offers per-track actions for info, sharing, caching and device sounds. A
 * fixed playlist is built straight from resource arrays. An expandable one is loaded from, or
 * expanded into, a JSON file by the playlist manager service, whose broadcasts come back through
 * the playlist receiver. onStart binds the service and registers three receivers, and onStop
 * undoes both, so service updates arrive only in between. Track info is fetched by background
 * tasks that onPrepareDialog starts and is shown through runnables posted to the main handler.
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

public class Radio100115 extends SherlockListActivity
        implements View.OnClickListener
{
    /**
     * Group ids pick the action in onContextItemSelected. Each menu item's id carries the clicked
     * list position, so the group alone decides what happens to that row.
     */
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_PLAY_SELECTED_TRACK = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_SELECTED_TRACK_ROBOTIUM = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE_SELECTED_TRACK = 16;
    private static final int CONTEXT_MENU_GROUP_STOP_SELECTED_TRACK = 17;
    private static final int CONTEXT_MENU_GROUP_REFRESH_SELECTED_TRACK = 18;
    private static final int CONTEXT_MENU_GROUP_CACHING_DELETE = 19;
    private static final int CONTEXT_MENU_GROUP_CACHING_CACHE = 11;
    private static final int CONTEXT_MENU_GROUP_CACHING_PLAY = 12;
    private static final int CONTEXT_MENU_GROUP_CACHING_CANCEL = 13;

    /**
     * These are dialog ids for showDialog. onCreateDialog builds each dialog once, and
     * onPrepareDialog refills it every time it is shown.
     */
    private static final int DIALOG_SET_RINGTONE = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_LOADING = 3;

    /**
     * -1 means the theme has not been resolved yet. onCreate resolves it once, and it is then
     * passed to every ActionBarHelper call.
     */
    private int listTheme = -1;

    private static boolean sInitialized = true;

    private static ActionBarHelper2 sThemeHelper = new ActionBarHelper2();

    // Indicates if track info is being displayed
    boolean showingTrackInfo;
    /**
     * setTimeText finds this view lazily. Stopping the blink and scheduling the position updater
     * both need it to be found first.
     */
    TextView timeCurrentView;
    /**
     * onStop clears this reference and resetPosition looks it up again. The audio receiver checks
     * it for null before moving it.
     */
    SeekBar seekBar;
    private ImageView frostingView;
    /**
     * updatePlayPauseButtons swaps the visibility of play and pause; exactly one of them is
     * visible once both are found.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is saved only while the dialog is showing and is
     * restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * fillTrackInfo writes the dialog's text fields, onPrepareDialog displays them and
     * onSaveInstanceState keeps them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * onStart overwrites this with the default play mode read from the preferences.
     */
    private PlaybackType playerType = PlaybackType.STREAM;
    /**
     * The toast is created lazily and reused, so a new message replaces the one on screen instead
     * of stacking.
     */
    private Toast statusToast = null;
    // The audio service
    AudioService audioService;
    /**
     * Together with bindRequested, this keeps binding and unbinding paired. onStart binds only
     * when neither flag is set, and onStop unbinds when either one is set, then clears both.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * These sound and share flags are checked when the context menu is built and again when a
     * choice is handled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether the share action item stays in the options menu.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Decides whether the refresh menu item is kept. onCreateOptionsMenu removes the item when
     * this is false, and the flag survives recreation through the saved state.
     */
    private boolean autoRefresh;
    boolean resumePending = false;

    // The current track play list
    Playlist playlist;
    // The currently running track info task
    InfoTask trackInfoTask;
    // The currently running cover art task
    ArtworkTask pendingLoader;
    // The text of the track currently playing
    String statusText;
    // The item whose track info is being loaded
    AudioItem pendingTrackInfoItem;

    private TextView trackTitleView;

    /**
     * The handler is created while the activity is constructed on the main thread, so runnables
     * posted to it run on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    // The service connection used to connect to the audio service
    private ServiceConnection audioConnection =
            new PlaybackServiceConnection115(this);
    // The service connection used to connect to the caching service
    private ServiceConnection cacheConnection =
            new CacheServiceConnection115(this);
    /**
     * While this is null, cache actions fall back to sending intents to AudioCacheService,
     * cancelling does nothing and isCached returns false.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceConnected;

    /**
     * Records whether the playlist comes from the manager. It is restored from the saved state or
     * recomputed in onCreate, and onRestart and onStop check it.
     */
    private boolean playlistExpandable;
    /**
     * onCreate clears this flag. When it is set, updateListAdapter may start track 0 once both the
     * playlist and the service are available, and then clears it again.
     */
    boolean needsPlaylistSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state from the restored bundle, held until onResume applies it once and clears
     * it.
     */
    private Parcelable savedListState;
    // Offset added to list positions to get playlist indexes
    private int index;
    /**
     * Holds the display rotation read at the end of onCreate; it stays -1 when no display is
     * available.
     */
    private int screenRotation = -1;

    /**
     * Remembers a request to show the refresh spinner made before the refresh menu item existed,
     * so onCreateOptionsMenu can replay it. It is also saved across recreation.
     */
    private boolean progressPending;
    /**
     * The refresh menu item, or null while the menu is not built or when refresh is disabled.
     */
    private MenuItem refreshMenuItem;

    // Stream address for which fetching metadata is skipped
    volatile String lastHtml;

    // Blinks the elapsed time display while playback is paused
    DelayedHider positionTicker =
            new DelayedHider(new BlinkRunnable115(this));
    // The runnable task that periodically updates the display of the
    // current position of the media player
    Runnable positionUpdater = new ProgressUpdateRunnable115(this);

    /**
     * Each receiver is created and registered in onStart, then unregistered and cleared in onStop.
     * The null checks there stop a second registration.
     */
    private Radio100115$AudioServiceReceiver audioServiceReceiver;
    private Radio100115$SetRingtoneReceiver setRingtoneReceiver;
    private Radio100115$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * onStop cancels this task and clears the reference.
     */
    private RefreshCacheStatusTask loadTask;


    /**
     * Builds the screen. It inflates the playback controls into the stub, wires the buttons and
     * the action bar, and restores the saved state. Then it either asks the playlist manager to
     * load an expandable playlist or builds a fixed playlist from resources and shows it at once.
     * If the manager is still loading or expanding for an earlier instance, no new request is sent
     * and only the spinner is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null)
        {
            // With NO_ID the inflated controls keep the id from their own layout instead of taking
            // one from the stub.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();

            // If inflation yields no view, the stub is hidden so it takes up no space.
            if (controlsView == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                // Set the text color of the track title on the playback
                // view
                TextView view =
                        (TextView) controlsView.findViewById(R.id.track_title);

                if (view != null)
                {
                    try
                    {
                        // An unparseable color is ignored, and the view keeps the color from its
                        // layout.
                        view.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) { /* ignore */ }
                }
            }
        }


        // Each button is looked up only if it has not been found yet and gets this activity as its
        // click listener. A layout without that button skips it.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        if (listTheme == -1)
        {
            listTheme = ActionBarHelper.getActivityTheme(this);
        }

        // The action bar gets the list icon and the resolved theme; without an action bar both
        // steps are skipped.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false,
                    sThemeHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, listTheme);
        }

        ListView listView = getListView();

        // A long press on a row now opens onCreateContextMenu.
        registerForContextMenu(listView);

        // Tint the background frosting
        View frosting = findViewById(R.id.background_frosting);

        if (frosting != null)
        {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;

        if (savedInstanceState != null)
        {
            // Restore the state saved in onSaveInstanceState

            showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml =
                    savedInstanceState.getString("LastBad7Html");

            String msg = "got mLastBad7Html: " + lastHtml;

            pendingTrackInfoItem =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track-info load had not finished. It counts as
            // restoring track info, just like a dialog that was open.
            restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle =
                    savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                    savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                    savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                    savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                    savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            statusText = savedInstanceState.getString("StatusText");

            // The saved title is applied only when one was saved; otherwise the layout's own text
            // stays.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");

            autoRefresh = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }

        // A new instance never inherits a pending sync; it starts cleared.
        needsPlaylistSync = false;

        // No new load is started while the manager is still working for an earlier instance. The
        // manager's result is then handled by the receiver that onStart registers.
        if (!Radio100115_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Determine if the activity's playlist is expandable
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio100115_track_types,
                    R.array.Radio100115_track_files);

            if (playlistExpandable)
            {
                autoRefresh = true;

                // One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int
                // before it widens to long. It is sent as the maximum age the saved file may have.
                long expiration = 1000 * 60 * 60 * 24;

                if (showingTrackInfo || restoringTrackInfo)
                {
                    // Force an immediate refresh
                    expiration = 0;
                }

                requestPlaylistLoad(expiration);
            }
            else
            {
                // If the playlist is not an expandable playlist,
                // load the playlist immediately
                playlist =
                        new PlaylistExpander(this).setFolder("Radio100115/radio_playlist_223351_137436_100115")
                                .setResources(this,
                                        R.array.Radio100115_track_files,
                                        R.array.Radio100115_track_titles,
                                        R.array.Radio100115_track_descriptions,
                                        R.array.Radio100115_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                .setPlayMode(getPlayMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName()).build();

                updateListAdapter(listView);
            }
        }
        else
        {
            // Without a saved bundle the expandable flag has to be recomputed, because otherwise
            // it comes only from the bundle. In that case autoRefresh follows it.
            if (savedInstanceState == null)
            {
                // Not restored from a saved state, so determine again
                // whether the playlist is expandable
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio100115_track_types,
                        R.array.Radio100115_track_files);
                autoRefresh = playlistExpandable;
            }

            // Only an expansion in progress shows the spinner; a plain load in progress does not.
            if (Radio100115_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The tracker gets the content layout here and is then told about each lifecycle step in
        // the methods below.
        ActivityTracker.attach(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtil.init(this);

        // Remember the current screen rotation
        WindowManager wm =
                (WindowManager) getSystemService(
                        Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        if (display != null)
        {
            screenRotation = display.getRotation();
        }
    }

    /**
     * Starts the manager's LOAD action for the JSON file and passes the maximum age in
     * milliseconds, where 0 asks for a refresh at once. The result arrives at the playlist
     * receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long limitInMillisecs)
    {
        // Request that the playlist manager load the previously expanded
        // playlist from the JSON file
        Intent loadIntent = new Intent(
                "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.action.LOAD",
                null,
                this,
                Radio100115_PlaylistManager.class);
        loadIntent.putExtra(
                "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
                "Radio100115_playlist.json");
        loadIntent.putExtra(
                "com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS",
                limitInMillisecs);
        startService(loadIntent);
    }

    // Updates the list view with the current contents of the current play
    // list
    void updateListAdapter(ListView listView)
    {
        // Without a list view nothing happens. The first call creates the adapter, and later calls
        // swap the playlist into the existing adapter, which has to be a PlaylistAdapter for that
        // cast.
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_radio100115));
            }
            else
            {
                PlaylistAdapter adapter =
                        (PlaylistAdapter) getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the position and offset within the list
            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);

            if (pref != null)
            {
                int selection = pref.getInt("listIndex", 0);
                int offset = pref.getInt("listTop", 0);

                // Restores the first visible row and its pixel offset that saveListPosition
                // stored. When nothing was stored, both default to 0 and the list starts at the
                // top.
                getListView().setSelectionFromTop(selection, offset);
            }

            // If we need a sync with the player, do it now
            if (needsPlaylistSync && playlist != null && audioService != null)
            {
                // True when the service already plays a playlist with this source.
                boolean isPlaying = playlist.isSameSource(audioService.getPlaylist());

                // A pending auto-play request starts track 0 whoever owns the player. An idle
                // service is taken over only when it holds a different playlist, so a playlist the
                // service already owns is not restarted.
                if (audioService.isAutoPlayRequested())
                {
                    playTrack(0);
                }
                else if (audioService.isIdle())
                {
                    // Another playlist owns the player, and we are not
                    // playing, so make ourselves the owner
                    if (!isPlaying)
                    {
                        playTrack(0);
                    }
                }

                // The flag is cleared after one attempt, so the sync runs at most once per
                // request.
                needsPlaylistSync = false;
            }
        }
    }

    // Shows information about a track
    void showTrackInfo(AudioItem item, StreamInfo si)
    {
        // Clearing the task and the pending item marks the load as finished. From then on
        // onSaveInstanceState saves no pending item and onDestroy has nothing to cancel. The
        // display work is posted to the main handler, which runs it on the UI thread.
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (mainHandler != null)
        {
            mainHandler.post(
                    new PlayTrackRunnable115(this,
                            item, si));
        }
    }

    // Fills the track info fields from the item and the stream's metadata
    void fillTrackInfo(AudioItem item, StreamInfo si)
    {
        // The comparison with the shared empty value is by reference. For a null or empty
        // StreamInfo, only the item's title is used and the stream section is left empty.
        if (si != null && si != StreamInfo.empty())
        {
            String lineSeparator = System.getProperty("line.separator");

            // When a song title is present it follows the item title after one blank line. For
            // example, item "Station" and song "Song" give "Station", an empty line, then "Song".
            if (si.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + si.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }

            // Builds the stream section one line at a time: online or offline from a non-zero
            // status, then current and unique listeners, peak listeners, maximum listeners and
            // bitrate. Each line comes from a format resource, and the lines are joined with the
            // platform line separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(si.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(si.getCurrentListeners()),
                            Integer.valueOf(si.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(si.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(si.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(si.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared here, so onPrepareDialog hides those rows. The
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Hands the given playlist to the audio service, keeping the service's
    // current track selected in it
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Needs both a bound service and a playlist; otherwise nothing is handed over.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            // A service with no playlist takes the new one directly, with no index or state
            // carried over.
            if (servicePlaylist != null)
            {
                Playlist.prepareCompare();

                // When the service's playlist is not identical to the activity's current one, the
                // current track has to be carried over. A different source means another playlist
                // owns the player, and the method returns without touching the service.
                if (!servicePlaylist.isIdentical(playlist))
                {
                    if (!servicePlaylist.isSameSource(newPlaylist))
                    {
                        return;
                    }

                    // The service's current index is kept when it still points at the service's
                    // current item. Otherwise the new playlist is searched for that item, first
                    // with indexOf and then by URI. For example, if index 2 holds a different item
                    // and the playing item sits at 4 in the new playlist, the result is 4. A null
                    // current item or a failed search gives -1.
                    int trackIndex = servicePlaylist.getCurrentIndex();

                    if (trackIndex == -1 ||
                            !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();

                        if (current != null)
                        {
                            trackIndex = newPlaylist.indexOf(current);

                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }

                    // An index outside the new playlist, including -1, leaves the playlist's
                    // current index unchanged.
                    if (newPlaylist.hasIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The service's player state is copied so the new playlist reflects whether the
                // service is playing.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Except for the different-source return above, every path with a bound service and a
            // playlist ends with the service holding the new playlist and being notified.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    // Sets the play mode of the activity and the playlist and/or audio
    // service
    private void applyPlayMode(PlaylistMode mode, String message)
    {
        // The mode is applied to both the activity's playlist and the service's playlist, which
        // can be different objects. Its name is then stored under PLAYLIST_MODE in the
        // AudioActivity preferences. A null or empty message shows no toast.
        if (playlist != null)
        {
            playlist.setPlayMode(mode);
        }

        Playlist p = null;

        if (audioService != null)
        {
            p = audioService.getPlaylist();
        }

        if (p != null)
        {
            p.setPlayMode(mode);
        }

        // Save the play mode in the shared preferences

        SharedPreferences prefs =
                getSharedPreferences(
                        "com.mivorio.dev137436.app223351.AudioActivity",
                        Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is stored before the toast appears.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    // Sets the repeat mode of the activity and the playlist and or audio
    // service
    private void applyRepeatMode(RepeatMode mode, String message)
    {
        // Unlike the play mode, the repeat mode goes to the service itself as well as to the
        // activity's playlist. Its name is stored under REPEAT_MODE, which the repeat toggle in
        // onClick reads back.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        // Save the repeat mode in the shared preferences

        SharedPreferences prefs =
                getSharedPreferences(
                        "com.mivorio.dev137436.app223351.AudioActivity",
                        Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    // Repeat mode applied to loaded playlists
    static RepeatMode getRepeatMode()
    {
        // The playlist receiver applies this value to every loaded or expanded playlist, so those
        // playlists start with repeat off whatever REPEAT_MODE holds.
        return RepeatMode.OFF;
    }

    // Updates the play and pause buttons
    void updatePlayPauseButtons(boolean isFromThisPlaylist)
    {
        // Pause shows only when the caller reports playback and the service really holds this
        // playlist; in every other case play shows.
        boolean displayPause = false;

        if (isFromThisPlaylist && isPlayingThisPlaylist())
        {
            displayPause = true;
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (displayPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (displayPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Determines if the given file is in the audio cache
    boolean isCached(String uri)
    {
        // Returns false when the cache service is not bound or the address is null or empty.
        // Otherwise it asks the service for the cache file path and checks that the file exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    // Determines if the given stream address differs from the one for which
    // fetching metadata is skipped
    boolean isDifferentHtml(String html)
    {
        // True only for a non-null address that differs from lastHtml, so with lastHtml null any
        // non-null address counts. A false result makes onPrepareDialog show the track info
        // without fetching stream metadata.
        boolean different = false;
        if (html != null &&
                !html.equals(lastHtml))
        {
            different = true;
        }

        return different;
    }

    // Plays a track at the given offset of the play list. Starting the audio
    // service beforehand is required, so this method will start it if it is
    // necessary
    void playTrack(int offset)
    {
        // Tell the playlist which item was selected
        if (playlist != null)
        {
            // The offset is used as the playlist index here and as the adapter position below.
            // Callers pass positions that are already offset by index.
            playlist.setCurrentIndex(offset);
        }

        // The adapter item is used only to check that something exists at the offset. The play
        // request itself carries only the index.
        AudioItem item =
                (AudioItem) getListAdapter().getItem(offset);

        if (item != null)
        {
            // Without a bound service nothing is started, even though the playlist's current index
            // has already moved.
            if (audioService != null)
            {
                // The service gets this playlist before the play intent, so the index it receives
                // refers to this list. Continued playback is switched off for an explicit pick.
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                audioService.setContinuePlayback(false);

                Intent serviceIntent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());

                serviceIntent.putExtra(
                        "com.mivorio.dev137436.app223351.extra.TRACK_INDEX",
                        offset);

                // The play action is sent first. If no connection exists yet, the same intent is
                // then used to bind. Clearing the title view reference makes the next
                // refreshPlaybackUi set the title from the service.
                startService(serviceIntent);

                // Clear out the track title view reference
                trackTitleView = null;

                if (!serviceConnected)
                {
                    bindRequested = true;
                    bindService(serviceIntent,
                            audioConnection,
                            Context.BIND_AUTO_CREATE);
                }
                else
                {
                    // Only need to update the UI if we're already
                    // connected...otherwise, it will take care of itself
                    // when it connects
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Null or empty messages are ignored. The single toast is created once with empty text, then
     * has its text replaced and is shown again each time.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this,
                        "",
                        Toast.LENGTH_SHORT);
            }

            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Caches the elapsed-time view on first use. If the layout has no such view, the call does
     * nothing.
     */
    void setTimeText(String timeText)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeText);
        }
    }

    // Stops blinking the elapsed time and makes it visible
    void stopPositionBlink()
    {
        // Does nothing until setTimeText has found the time view. The view is then forced visible
        // so it does not stay in whatever state the blink left it.
        if (positionTicker != null && timeCurrentView != null)
        {
            positionTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    // Starts blinking the elapsed time
    void startPositionBlink()
    {
        if (positionTicker != null)
        {
            positionTicker.start();
        }
    }

    // Resets the seek bar and the elapsed time display
    void resetPosition()
    {
        // onStop clears the seek bar reference, so it is looked up again here before being reset.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    // Asks the ringtone service to set the track at the given position as
    // the given sound type
    private void setTrackAsSound(int position, int type)
    {
        // Checks run in this order: external storage mounted, a playlist, an item at the position,
        // not a live stream, and for ringtones the phone check. Each failure shows its own long
        // toast. Only when all pass is SetRingtoneService started with the item, the playlist
        // folder and the sound type; the ringtone receiver listens for that service's broadcasts.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item;

                if (playlist.hasIndex(position))
                {
                    item = playlist.getItem(position);
                }
                else
                {
                    item = null;
                }

                if (item != null)
                {
                    if (item.getSourceType().isLiveStream())
                    {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneIdle() &&
                            type == RingtoneManager.TYPE_RINGTONE)
                    {
                        // A ringtone is refused when isPhoneIdle is false, which happens only when
                        // the device reports no phone type.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent ringtoneIntent =
                                new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra(
                                "com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM",
                                item);
                        ringtoneIntent.putExtra(
                                "com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        ringtoneIntent.putExtra(
                                "com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(ringtoneIntent);
                    }
                }
                else
                {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getSoundTypeName(int type)
    {
        String message = null;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                message = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                message = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                message = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " +
                        type);
        }

        return message;
    }

    /**
     * Stores the text in statusText, which onSaveInstanceState keeps and the receivers compare
     * with the no-track message, then shows it if the title view exists. The view is looked up
     * again after playTrack or onStop clear it.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist with the folder, the modes and the owner, and makes it the
     * manager's current playlist. It then starts the EXPAND action with the resource ids of the
     * file, title, description and type arrays, plus the JSON filename, and asks for a save after
     * expanding. The playlist receiver hides the spinner shown here on PLAYLIST_EXPANDED or on an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist()
    {
        Intent loadIntent = new Intent(
                "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio100115_PlaylistManager.class);
        Playlist newPlaylist =
                new PlaylistExpander(this).setFolder("Radio100115/radio_playlist_223351_137436_100115")
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayMode(getPlayMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

        if (newPlaylist != null)
        {
            // Hand the playlist to the manager, which expands it using the
            // files, track names and descriptions
            Radio100115_PlaylistManager.setCurrentPlaylist(newPlaylist);
            loadIntent.putExtra(
                    "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio100115_track_files);
            loadIntent.putExtra(
                    "com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio100115_track_titles);
            loadIntent.putExtra(
                    "com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio100115_track_descriptions);
            loadIntent.putExtra(
                    "com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio100115_track_types);
            loadIntent.putExtra(
                    "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
                    "Radio100115_playlist.json");
            loadIntent.putExtra(
                    "com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(loadIntent);
            showRefreshProgress();
        }
        else
        {
            // When the builder returns null, the user is told and the list is redrawn with the
            // existing playlist.
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            updateListAdapter(getListView());
        }
    }

    // Returns the play mode. The modes of the playlist and the audio
    // service are only consulted when no default mode is set.
    final PlaylistMode getPlayMode()
    {
        // No default mode is set, so the playlist or audio service mode is used.
        PlaylistMode mode = null;

        // mode starts as null, so the fallback chain always runs: the activity's playlist first,
        // then the bound service, then the mode saved in the preferences.
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlayMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlayMode();
            }
            else
            {
                mode = AudioService.getSavedPlaylistMode(this);
            }
        }

        return mode;
    }

    // Saves the current index of the list and the first visible child's
    // offset
    private void saveListPosition()
    {
        // Records the first visible row and its top offset, or 0 when no rows are laid out. For
        // example, row 7 scrolled 12 pixels above the list top stores listIndex 7 and listTop -12,
        // and updateListAdapter restores exactly that.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);

        if (pref != null)
        {
            SharedPreferences.Editor ed = pref.edit();

            if (ed != null)
            {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);

                // The player state name and the current track are stored only when a playlist
                // exists, because both are read from it.
                if (playlist != null)
                {
                    // Save the player state and the current track
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    /**
     * True when the service is bound, this screen has a playlist and the service's playlist has
     * the same source. The receivers and refreshPlaybackUi do nothing while it is false.
     */
    final boolean isPlayingThisPlaylist()
    {
        return (audioService != null &&
                playlist != null &&
                playlist.isSameSource(audioService.getPlaylist()));
    }

    /**
     * Returns true when the telephony service is unavailable or the device reports any phone type
     * other than none, and false only for a device with no phone type.
     */
    private boolean isPhoneIdle()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds a plain-text send intent. If the service has a current track, the text is the
     * listening-to message for the now-playing title, skipped when that title is empty or the
     * no-track message, followed by the URI when the item allows it. Otherwise it describes the
     * playlist's current item through buildNowPlayingText. Empty text falls back to the
     * listening-to message with the app name.
     */
    private Intent buildShareIntent()
    {
        String nowPlayingText = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackTitle = audioService.getNowPlayingText();

            if (trackTitle != null &&
                    trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track)))
            {
                nowPlayingText = getString(R.string.listening_to,
                        trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.shareIncludesUri())
            {
                if (nowPlayingText.length() > 0)
                {
                    nowPlayingText += " ";
                }

                // In this branch a URI on its own is not wrapped in the listening-to message. A
                // missing title with a shareable URI gives just the URI.
                nowPlayingText += item.getUri();
            }
        }
        else
        {
            if (playlist != null)
            {
                int currentTrack = playlist.getCurrentIndex();

                if (currentTrack != -1)
                {
                    nowPlayingText =
                            buildNowPlayingText(playlist.getCurrentItem());
                }
            }
        }

        if (nowPlayingText.length() == 0)
        {
            nowPlayingText =
                    getString(R.string.listening_to,
                            ActionBarHelper.getAppName(this, listTheme));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return shareIntent;
    }

    /**
     * Formats the title, then album, artist and year in parentheses separated by commas, then the
     * URI when the item allows sharing it, and wraps it all in the listening-to message. For
     * example, title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)"
     * before wrapping. Without a title the URI alone is used. A null item, or one with neither
     * title nor URI, returns an empty string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlayingText = "";

        if (item != null)
        {
            nowPlayingText = item.getTitle();

            if (nowPlayingText != null && nowPlayingText.length() > 0)
            {
                String album = item.getAlbum();
                boolean hasAlbum = (album != null && album.length() > 0);
                String artist = item.getArtist();
                boolean hasArtist = (artist != null && artist.length() > 0);
                String year = item.getYear();
                boolean hasYear = (year != null && year.length() > 0);

                if (hasAlbum || hasArtist || hasYear)
                {
                    nowPlayingText += " (";

                    if (hasAlbum)
                    {
                        nowPlayingText += album;

                        if (hasArtist)
                        {
                            nowPlayingText += ", " + artist;
                        }

                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        nowPlayingText += artist;

                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlayingText += year;
                    }

                    nowPlayingText += ")";
                }

                // The URI is appended only in the titled branch, because the untitled branch
                // already uses the URI as the whole text.
                if (item.shareIncludesUri())
                {
                    if (nowPlayingText.length() > 0)
                    {
                        nowPlayingText += " ";
                    }

                    nowPlayingText += item.getUri();
                }
            }
            else
            {
                String tmpText = item.getUri();

                if (tmpText != null && tmpText.length() > 0)
                {
                    nowPlayingText = item.getUri();
                }
                else
                {
                    // Empty when neither title nor uri is set; then "" is returned.
                    nowPlayingText = "";
                }
            }
        }

        nowPlayingText = (nowPlayingText.length() > 0) ? getString(R.string.listening_to, nowPlayingText) : "";

        return nowPlayingText;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view when the menu exists.
     * Otherwise it sets progressPending so that onCreateOptionsMenu shows the spinner once the
     * item is created.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    /**
     * Restores the refresh item's normal look and drops any pending request, so a spinner
     * requested before the menu existed is not shown later.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    // Updates the track title, elapsed time and buttons from the audio
    // service's current state
    final void refreshPlaybackUi()
    {
        // Does nothing unless the service plays this playlist, so another playlist's position
        // never appears here.
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // The title is reset from the service only when the title view reference was
                // cleared, as playTrack and onStop do.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition =
                        audioService.getCurrentPosition();

                // A position of -1 shows 0:00.
                if (currentPosition != -1)
                {
                    setTimeText(TimeFormatter.format(currentPosition));
                }
                else
                {
                    setTimeText("0:00");
                }

                // The updater is queued once, one second ahead, and only while the service is
                // playing and the time view is known.
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    // Update the display of the current playback time at
                    // regular intervals
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            // Pause shows only while the service reports that it is playing.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Saves the current playlist
    final void savePlaylist()
    {
        // The manager saves whatever its current playlist is, so this playlist is installed there
        // before the SAVE action starts.
        Intent saveIntent = new Intent(
                "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.action.SAVE",
                null,
                this,
                Radio100115_PlaylistManager.class);
        saveIntent.putExtra(
                "com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
                "Radio100115_playlist.json");
        Radio100115_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the default back handling runs.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Dispatches taps by view id. Play, pause and stop act only with a bound service. Previous and
     * next go to the service while it plays this playlist; otherwise they just move this
     * playlist's cursor and redraw the list. The shuffle and repeat boxes cycle the modes and show
     * a toast.
     */
    public void onClick(View viewTapped)
    {
        if (viewTapped != null)
        {
            int viewId = viewTapped.getId();

            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // The service gets this playlist first so the track index in the play intent
                    // refers to it. That index is the playlist's current one, or 0 when there is
                    // no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());

                    int trackOffset = 0;

                    if (playlist != null)
                    {
                        trackOffset = playlist.getCurrentIndex();
                    }

                    serviceIntent.putExtra(
                            "com.mivorio.dev137436.app223351.extra.TRACK_INDEX",
                            trackOffset);

                    serviceIntent.putExtra(
                            "com.mivorio.dev137436.app223351.extra.PLAYER_TYPE",
                            3);
                    startService(serviceIntent);
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    // Pause and stop are sent to the service class even when it plays another
                    // playlist; they do not check isPlayingThisPlaylist.
                    startService(new Intent(audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev)
            {
                // Previous and next go to the service only while it plays this playlist.
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        // Without the player, moving the cursor only changes which row is current,
                        // and notifyDataSetChanged makes the list show the change.
                        playlist.moveToPrevious();

                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Toggle the play mode
                if (getPlayMode() == PlaylistMode.SEQUENTIAL)
                {
                    // Only SEQUENTIAL turns into SHUFFLE; any other mode, SHUFFLE included, goes
                    // back to SEQUENTIAL.
                    applyPlayMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    applyPlayMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Reads the stored repeat mode, defaulting to OFF, and steps OFF to ONE_TRACK,
                // ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF. A stored name that is not a
                // RepeatMode constant makes valueOf throw IllegalArgumentException.
                RepeatMode currentMode =
                        RepeatMode.valueOf(getSharedPreferences(
                                "com.mivorio.dev137436.app223351.AudioActivity",
                                Context.MODE_PRIVATE).getString("REPEAT_MODE",
                                RepeatMode.OFF.name()));

                switch (currentMode)
                {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles a context menu choice. The item id is the clicked list position, the offset turns it
     * into a playlist index and the group id picks the action. An id of -1 and any unknown group
     * go to the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;

        int position = item.getItemId();

        if (position != -1)
        {
            // Item ids are list positions; add the offset to get the
            // playlist index
            position += index;
            int groupId = item.getGroupId();

            switch (groupId)
            {
                case CONTEXT_MENU_GROUP_RINGTONE:
                    // The sound entries check their flag again here, so a disabled action does
                    // nothing even when it is chosen.
                    if (ringtoneEnabled)
                    {
                        setTrackAsSound(position,
                                RingtoneManager.TYPE_RINGTONE);
                    }

                    break;
                case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
                    if (notificationEnabled)
                    {
                        setTrackAsSound(position,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;
                case CONTEXT_MENU_GROUP_ALARM_SOUND:
                    if (alarmEnabled)
                    {
                        setTrackAsSound(position,
                                RingtoneManager.TYPE_ALARM);
                    }

                    break;
                case CONTEXT_MENU_GROUP_SHARE:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;

                        if (playlist != null)
                        {
                            AudioItem ai =
                                    playlist.getItem(position);

                            if (ai != null)
                            {
                                // buildNowPlayingText already applies listening_to; the app name
                                // is used when it gives an empty string.
                                String shareMsg = buildNowPlayingText(ai);

                                // buildNowPlayingText returns an empty string only when the item
                                // has neither a title nor a URI.
                                if (shareMsg.length() == 0)
                                {
                                    shareMsg =
                                            getString(R.string.listening_to,
                                                    ActionBarHelper.getAppName(this, listTheme));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                            }
                            else
                            {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_TRACK_INFO:
                    if (playlist != null)
                    {
                        AudioItem ai =
                                playlist.getItem(position);

                        if (ai != null)
                        {
                            // The item is stored before the loading dialog is shown, because
                            // onPrepareDialog reads it to start the matching info task.
                            pendingTrackInfoItem = ai;
                            showDialog(DIALOG_TRACK_LOADING);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_CACHING_DELETE:
                {
                    if (playlist != null)
                    {
                        AudioItem ai =
                                playlist.getItem(position);

                        if (ai != null)
                        {
                            // With a bound cache service the file is deleted directly; otherwise
                            // an intent asks AudioCacheService to delete it by URI.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCachedFile(ai.getUri());
                            }
                            else
                            {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra(
                                        "com.mivorio.dev137436.app223351.extra.FROM_URI",
                                        ai.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_CACHING_CACHE:
                {
                    if (playlist != null)
                    {
                        AudioItem ai =
                                playlist.getItem(position);

                        // Only cacheable items that are not live streams are downloaded. This
                        // entry passes true as the last download argument and as AUTOPLAY, while
                        // the play entry below passes false for both.
                        if (ai != null &&
                                ai.isCacheable() &&
                                !ai.getSourceType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(
                                        ai.getUri(),
                                        false,
                                        true);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev137436.app223351.extra.FROM_URI",
                                        ai.getUri());
                                downloadIntent.putExtra(
                                        "com.mivorio.dev137436.app223351.extra.AUTOPLAY",
                                        true);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_CACHING_PLAY:
                {
                    if (playlist != null)
                    {
                        AudioItem ai =
                                playlist.getItem(position);

                        if (ai != null &&
                                ai.isCacheable() &&
                                !ai.getSourceType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(
                                        ai.getUri(),
                                        false,
                                        false);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev137436.app223351.extra.FROM_URI",
                                        ai.getUri());
                                downloadIntent.putExtra(
                                        "com.mivorio.dev137436.app223351.extra.AUTOPLAY",
                                        false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_CACHING_CANCEL:
                {
                    // Cancelling needs a bound cache service; without one this choice does
                    // nothing.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem ai =
                                playlist.getItem(position);

                        if (ai != null)
                        {
                            audioCacheService.cancelDownload(ai.getUri());
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_PLAY_SELECTED_TRACK:
                    // Both play groups start the track at the offset playlist index through
                    // playTrack.
                    playTrack(position);
                    break;
                case CONTEXT_MENU_GROUP_PLAY_SELECTED_TRACK_ROBOTIUM:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_GROUP_PAUSE_SELECTED_TRACK:
                    if (audioService != null && playlist != null)
                    {
                        // Pause and stop act only when the service plays this playlist and the
                        // chosen row is its current track; otherwise nothing is sent.
                        if (playlist.isSameSource(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setContinuePlayback(false);

                            startService(new Intent(audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass()));
                        }
                    }

                    break;
                case CONTEXT_MENU_GROUP_STOP_SELECTED_TRACK:
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.isSameSource(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setContinuePlayback(false);

                            startService(new Intent(audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()));
                        }
                    }

                    break;
                case CONTEXT_MENU_GROUP_REFRESH_SELECTED_TRACK:
                    if (audioService != null && playlist != null)
                    {
                        // For the playing track, playback is reset and its cache progress set to
                        // zero. For any other track only the cache progress is reset, and only
                        // when a cache service is bound. The list is redrawn whenever something
                        // was reset.
                        boolean startFromFirst = false;

                        if (playlist.isSameSource(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setContinuePlayback(false);
                            audioService.resetPlayback();

                            // Reset track cache progress as well if applicable

                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(
                                        playlist.getUri(position),
                                        0);
                            }
                            startFromFirst = true;
                        }
                        else if (audioCacheService != null)
                        {
                            // Reset the cache progress since we need to re-download
                            audioCacheService.setProgress(
                                    playlist.getUri(position),
                                    0);
                            startFromFirst = true;
                        }

                        if (startFromFirst)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the long-press menu, but only when the offset row is a valid playlist index. Each
     * entry's id is the raw list position so onContextItemSelected can recover the row. The
     * ringtone entry also needs isPhoneIdle, and the track info entry appears only for a non-null
     * item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu comes from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemIndex = info.position + index;
        // If the playlist has at least the selected index, make a menu
        // for the selected item
        if (playlist != null &&
                playlist.hasIndex(itemIndex))
        {
            AudioItem item =
                    playlist.getItem(itemIndex);

            if (item != null)
            {
                // Set the context menu title to the title of the selected
                // item
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);

            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Offer to set the selected item as the device's ringtone
            // only if the device has telephony
            if (ringtoneEnabled &&
                    isPhoneIdle())
            {
                menu.add(CONTEXT_MENU_GROUP_RINGTONE,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }

            // Offer to set the selected track as the device's
            // notification sound
            if (notificationEnabled)
            {
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }

            // Offer to set the selected track as the device's
            // alarm sound
            if (alarmEnabled)
            {
                menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                // Offer to share the selected track
                menu.add(CONTEXT_MENU_GROUP_SHARE,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The system calls this once per dialog id. The track info layout is kept in trackInfoView so
     * onPrepareDialog can fill it each time. Its OK button and its cancel go to handlers holding
     * this activity, and the indeterminate loading dialog's cancel goes to a listener holding this
     * activity as well.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_SET_RINGTONE:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                {
                    LayoutInflater li =
                            LayoutInflater.from(this);
                    trackInfoView = li.inflate(R.layout.audio_track_info,
                            null);

                    dialog = (new AlertDialog.Builder(this))
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok,
                                    new ResetLoadingOnClick(this))
                            .setOnCancelListener(
                                    new ResetLoadingOnCancel(
                                            this))
                            .create();
                }
                break;
            case DIALOG_TRACK_LOADING:
                {
                    ProgressDialog progressDlg =
                            new ProgressDialog(this);
                    dialog = progressDlg;
                    progressDlg.setMessage(
                            getString(R.string.getting_track_info));
                    progressDlg.setIndeterminate(true);
                    progressDlg.setOnCancelListener(
                            new CancelLoadOnCancel(this));
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The share item is kept only when sharing
     * from the menu is enabled. The refresh item is kept only when autoRefresh is set, and it then
     * replays a spinner request made before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider provider =
                        (ShareActionProvider) item.getActionProvider();

                if (provider != null)
                {
                    provider.a("share_history.xml");
                    provider.a(buildShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (autoRefresh)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and clears the pending item and the service reference, so
     * nothing here still points at the service once the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }


    /**
     * A tap plays the tapped row offset into the playlist; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView lv,
                                   View v,
                                   int pos,
                                   long id)
    {
        int trackIndex = index + pos;
        // Make sure we have a valid position
        if (trackIndex >= 0)
        {
            playTrack(trackIndex);
        }

        super.onListItemClick(lv, v, pos, id);
    }

    /**
     * Handles the action bar items. Anything not marked as handled goes to ActionBarHelper and
     * then to the default handling. The shuffle items apply their mode without a toast and leave
     * handled false, so they also pass on to those handlers. The repeat items act only when there
     * is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                // Stop the player
                if (audioService != null)
                {
                    // Stop from the action bar sends the service's stop action whichever playlist
                    // it plays.
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(serviceIntent);
                }

                handled = true;

                break;
            case R.id.refresh:
            {
                // Expand the playlist again
                saveListPosition();
                // The list position is saved first so updateListAdapter can restore it once the
                // expanded playlist arrives.
                expandPlaylist();

                handled = true;
            }
            break;
            case R.id.share:
            {
                // The share intent is built when the item is tapped, so it describes the track
                // playing at that moment.
                startActivity(buildShareIntent());
                handled = true;
            }
            break;
            case R.id.shuffle_mode_on:
                // Toggle the play mode from sequential to shuffle
                applyPlayMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                // Toggle the play mode from shuffle to sequential
                applyPlayMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    // Turn repeat off
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    // Repeat the current track
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    // Repeat all tracks
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                }

                // This entry always shows the no-current-track toast and counts as handled.
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        if (handled)
        {
            handled = true;
        }
        else if (ActionBarHelper.handleOptionsItem(this, item))
        {
            // The custom home button code is handled in the helper
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the list position on every pause and clears the configuration-change flag set by
     * onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();

        // Save the current position of the list
        saveListPosition();
        configChanging = false;
    }

    /**
     * Runs every time showDialog is called. For the info dialog it fills the kept view. For the
     * loading dialog it starts the fetch that later shows the info.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // The info dialog is filled only while showingTrackInfo is set and the view exists.
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView textView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);

                    if (textView != null)
                    {
                        // A null or empty title shows the no-title text instead.
                        if (trackInfoTitle != null &&
                                trackInfoTitle.length() > 0)
                        {
                            textView.setText(trackInfoTitle);
                        }
                        else
                        {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView
                            .findViewById(R.id.artist_heading),
                            line = trackInfoView
                                    .findViewById(R.id.artist_line);

                    textView = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);

                    // Each optional field (artist, album, year, stream section, description) shows
                    // its heading, divider and text together when its value is non-empty, and
                    // hides all three otherwise.
                    if (trackInfoArtist != null &&
                            trackInfoArtist.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView
                            .findViewById(R.id.album_heading);
                    line = trackInfoView
                            .findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.album_text);

                    if (trackInfoAlbum != null &&
                            trackInfoAlbum.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(
                            R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView =
                            (TextView) trackInfoView.findViewById(
                                    R.id.year_text);

                    if (trackInfoYear != null &&
                            trackInfoYear.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(
                            R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(
                            R.id.shoutcast_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null &&
                            trackInfoShoutcast.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView
                            .findViewById(R.id.description_heading);
                    line = trackInfoView
                            .findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView
                            .findViewById(R.id.description_text);

                    if (trackInfoDescription != null &&
                            trackInfoDescription.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The scroll task is queued on the scroll view rather than run now,
                            // after the description text has been set.
                            ScrollView sv =
                                    (ScrollView) trackInfoView
                                            .findViewById(
                                                    R.id.scrollview);
                            if (sv != null)
                            {
                                sv.post(new ScrollToPositionTask(
                                        this, sv));
                            }

                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == DIALOG_TRACK_LOADING)
        {
            AudioItem item = pendingTrackInfoItem;

            if (item != null)
            {
                // A live stream gets stream metadata unless its address equals lastHtml, in which
                // case the info is shown with the empty StreamInfo. Other items are read from an
                // asset or a file.
                if (item.getSourceType().isLiveStream())
                {
                    if (isDifferentHtml(item.getUri()))
                    {
                        // Fetch the stream's metadata
                        pendingTrackInfoItem = item;
                        // The task is kept in trackInfoTask so onDestroy can cancel it.
                        TrackLoadCallback loadCallback =
                                new TrackLoadCallback(this, item);

                        MetadataFetchTask task = new MetadataFetchTask(
                                loadCallback);

                        trackInfoTask = task;

                        task.execute(item.getUri());
                    }
                    else
                    {
                        // Show the track info without stream metadata
                        showTrackInfo(item,
                                StreamInfo.empty());
                    }
                }
                else
                {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback infoCallback =
                            new TrackInfoCallback(this, item);

                    if (item.isAsset())
                    {
                        AssetLoadTask task = new AssetLoadTask(
                                infoCallback);

                        trackInfoTask = task;
                        try
                        {
                            String filename = item.getUri();

                            // Asset paths are relative to the playlist folder. For example, folder
                            // "music" and uri "a.mp3" open "music/a.mp3". A null or empty folder
                            // uses the uri alone.
                            String folder = playlist != null ? playlist.getFolder() : null;

                            if (folder != null &&
                                    !"".equals(folder))
                            {
                                filename = folder + "/" + filename;
                            }

                            AssetFileDescriptor afd =
                                    getAssets().openFd(filename);

                            task.execute(afd);
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the load is abandoned and a dialog
                            // task is posted for the item instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null)
                            {
                                mainHandler.post(
                                        new ShowTrackDialogTask(
                                                this, item));
                            }

                        }
                    }
                    else
                    {
                        FileMetadataTask task =
                                new FileMetadataTask(infoCallback);

                        trackInfoTask = task;

                        // Items that are not assets are read by URI in a background task.
                        task.execute(item.getUri());
                    }
                }
            }
            else
            {
                // Without a pending item, an error task is posted instead.
                if (mainHandler != null)
                {
                    mainHandler.post(
                            new ShowTrackInfoErrorTask(
                                    this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When an expandable screen comes back from being stopped, the playlist is read again. An
     * EXPANDED status expands again, SAVED loads the JSON file if it is at most one day old, and
     * any other status keeps the current playlist.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.reset();

            PlaylistStatus status = Radio100115_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(1000 * 60 * 60 * 24);
            }
        }
    }

    /**
     * Only the list state is kept here, for onResume to apply once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restore the state if it exists
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Marks that a configuration change is in progress; onPause clears the mark.
     */
    public Object onRetainNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes everything that onCreate reads back, under the same keys. The pending item is saved
     * only while a track-info load is running, and the dialog scroll offset only while track info
     * shows and its scroll view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list state is also kept in savedListState, so an onResume on this same instance
        // applies it again.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null)
                {
                    trackInfoScrollY = sv.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", autoRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once, registers the three receivers and refreshes the playback UI.
     * onStop reverses each of these steps.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        // Update the action bar
        ActionBar actionBar = getSupportActionBar();

        ActionBarHelper.updateActionBar(actionBar, listTheme);

        // Reads the player type from the preferences
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // bindRequested stops a second bind while a connection is still pending.
        if (!serviceConnected && !bindRequested)
        {
            bindRequested = true;
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev137436.app223351.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            serviceIntent.putExtra(
                    "com.mivorio.dev137436.app223351.extra.PLAYER_TYPE",
                    3);
            bindService(serviceIntent,
                    audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver =
                    new Radio100115$AudioServiceReceiver(
                            this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio100115$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                    new Radio100115$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The UI is refreshed here because no broadcasts were received while the receivers were
        // unregistered.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache status task, unbinds, unregisters the receivers and drops the view
     * references, so they are looked up again after the next start.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable &&
                !Radio100115_PlaylistManager.isSavingOrExpanding(this))
        {
            // Save the expanded playlist when things stop
            savePlaylist();
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // An established or pending connection is unbound.
        if (serviceConnected || bindRequested)
        {
            // A pending bind is unbound too, and both flags are reset so the next onStart binds
            // again.
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audio = audioService;
    }
}
