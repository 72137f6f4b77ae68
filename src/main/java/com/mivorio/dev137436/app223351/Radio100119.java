/*
 * List screen for a radio playlist that drives a bound AudioService through play, pause, stop,
 * previous and next controls and a per-row context menu. onCreate either builds the playlist
 * directly from resource arrays or, when those arrays make it expandable, asks the
 * Radio100119_PlaylistManager service to load a saved JSON copy. The answer returns through
 * PlaylistManagerReceiver, which swaps the playlist and calls applyListState. onStart binds the
 * audio service and registers three receivers that call the package-visible methods and fields
 * here; onStop undoes both, saves the playlist and drops cached views. The track-info menu entry
 * opens progress dialog 3, whose preparation starts a background fetch, and setTrackInfo fills the
 * fields that dialog 2 displays.
 */
package com.mivorio.dev137436.app223351;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio100119 extends SherlockListActivity implements View.OnClickListener
{
  private static boolean sFirstRun = true;

  private static ActionBarHelper2 sThemeHelper = new ActionBarHelper2();

  /**
   * -1 means not yet looked up; onCreate fills it from ActionBarHelper.getSectionId, and its
   * section title is the share text of last resort.
   */
  int shareSourceId = -1;
  private BackgroundTask trackInfoTask;
  private View trackInfoView;
  /**
   * These track-info fields are written by setTrackInfo, kept across recreation in the instance
   * state and shown by onPrepareDialog, which hides any section whose string is null or empty; the
   * scroll offset is captured only while the dialog is showing.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private Radio100119$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * The playlist shown in the list. For expandable playlists it stays null until
   * PlaylistManagerReceiver installs the manager's copy, and it may be a different object from the
   * one the audio service plays, so isPlayingPlaylist compares them with isSamePlaylist.
   */
  Playlist playlist;
  /**
   * Item whose info is being fetched for dialog 3. It is saved as GettingTrackInfo, and restoring
   * it makes onCreate pass a zero maximum age when loading the playlist.
   */
  AudioItem pendingItem;
  /**
   * Running info fetch; postTrackInfo clears it once a result arrives and onDestroy cancels it.
   */
  InfoTask loadTask;
  /**
   * Restored and saved under LastBad7Html; isNewHtml tests a live stream URI against it to choose
   * between a metadata fetch and an empty StreamInfo.
   */
  volatile String lastHtml;
  private boolean playlistExpandable;
  /**
   * When true, the next applyListState with a bound service may autoplay track 0 and then clears
   * it; onCreate resets it to false.
   */
  boolean selectionPending;
  private boolean retainingInstance;
  /**
   * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
   * applied once in onResume, which then clears it.
   */
  private Parcelable listState;
  /**
   * The menu's refresh entry, null before the menu is built or when the entry was removed;
   * refreshSpinning records a spinner request that could not be shown yet, and needRefreshAction
   * decides whether the entry survives onCreateOptionsMenu.
   */
  private MenuItem refreshItem;
  private boolean refreshSpinning;
  private boolean needRefreshAction;
  /**
   * Added to list positions to get playlist indexes; nothing in this class assigns it, so it stays
   * 0.
   */
  private int listOffset;
  boolean showingTrackInfo;
  /**
   * Looked up lazily; playTrack and onStop set it to null, and refreshNowPlaying rewrites the
   * title only while it is null, so clearing it forces one title refresh.
   */
  private TextView trackTitle;
  private ImageView frosting;
  ArtworkTask pendingTask;
  boolean cacheReady;
  /**
   * Last text passed to setTrackTitle, kept even when the view is missing; the receivers compare
   * it with no_track and it survives recreation as StatusText.
   */
  String statusText;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Package-visible for the audio receiver; onStop sets it to null and resetProgress looks it up
   * again.
   */
  SeekBar seekBar;
  TextView timeCurrent;
  private Radio100119$SetRingtoneReceiver ringtoneReceiver;
  /**
   * Bound service or null; onDestroy clears it, and most uses test it first.
   */
  AudioService audioService;
  private Radio100119$AudioServiceReceiver audioServiceReceiver;
  AudioCacheService audioCacheService;
  private PlaybackType playerType = PlaybackType.STREAM;
  /**
   * One Toast reused by showToast, so a new message replaces the text of the one on screen.
   */
  private Toast toast = null;
  /**
   * binding marks a bindService call in flight so onStart does not bind again while the connection
   * is pending; onStop clears both flags after unbinding.
   */
  boolean bound = false;
  private boolean binding = false;
  /**
   * Gates for the context menu entries; nothing here changes them, so the ringtone, notification
   * and alarm entries are never added while share is.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareEnabled = false;
  boolean actionsEnabled = false;
  /**
   * Created with the activity on the main thread, so runnables posted to it run there.
   */
  private final Handler handler = new Handler();
  private int rotation = -1;
  private ServiceConnection audioConnection = new AudioServiceConnection100119(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection100119(this);
  /**
   * startTimeBlink and stopTimeBlink drive it to blink the time text while playback is paused.
   */
  DelayedHider frostingController = new DelayedHider(new BlinkRunnable100119(this));
  /**
   * Posted on the time view one second after refreshNowPlaying finds the service playing.
   */
  Runnable positionUpdater = new PositionUpdateRunnable(this);

  /**
   * Builds the "listening to" share text. For example, title "Song", artist "A" and year "1999"
   * give "Song (A, 1999)", followed by " <uri>" when the item allows it. An untitled item uses its
   * URI instead. A null item, or an untitled item with no URI, gives an empty string without
   * listening_to.
   */
  private String getNowPlayingText(AudioItem item)
  {
    String nowPlaying;
    if (item != null)
    {
      nowPlaying = item.getTitle();
      if ((nowPlaying != null) && (nowPlaying.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          nowPlaying = nowPlaying + " (";
          if (hasArtist)
          {
            nowPlaying = nowPlaying + artist;
            if (hasAlbum) {
              nowPlaying = nowPlaying + ", " + album;
            }
            if (hasYear) {
              nowPlaying = nowPlaying + ", " + year;
            }
          }
          else if (hasAlbum)
          {
            nowPlaying = nowPlaying + album;
            if (hasYear) {
              nowPlaying = nowPlaying + ", " + year;
            }
          }
          else if (hasYear)
          {
            nowPlaying = nowPlaying + year;
          }
          nowPlaying = nowPlaying + ")";
        }
        if (item.includeUriInShare()) {
          nowPlaying = nowPlaying + " " + item.getUri();
        }
      }
      else
      {
        String url = item.getUri();
        if ((url != null) && (url.length() > 0)) {
          nowPlaying = item.getUri();
        } else {
          nowPlaying = "";
        }
      }
    }
    else
    {
      nowPlaying = "";
    }
    return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
  }

  /**
   * type uses the codes getTypeLabel accepts: 1 ringtone, 2 notification, 4 alarm. The item must
   * exist and must not be a live stream, and a ringtone also needs a phone; the job then goes to
   * SetRingtoneService, whose outcome broadcasts reach SetRingtoneReceiver. Each refusal is a long
   * toast.
   */
  private void setAsRingtone(int position, int type)
  {
    String state = Environment.getExternalStorageState();
    // Without mounted external storage nothing else is checked.
    if ("mounted".equals(state))
    {
      AudioItem track = null;
      if (playlist != null)
      {
        if (playlist.isValidIndex(position)) {
          track = playlist.getItem(position);
        }
        if (track != null)
        {
          if (track.getSourceType().isLiveStream())
          {
            String errorMessage = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
            Toast.makeText(this, errorMessage, 1).show();
          }
          else if ((!isPhone()) && (type == 1))
          {
            String errorMessage = getString(R.string.unable_to_set_ringtone_on_wifi);
            Toast.makeText(this, errorMessage, 1).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM", track);
            intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        }
      }
      else
      {
        String errorMessage = getString(R.string.error_no_playlist);
        Toast.makeText(this, errorMessage, 1).show();
      }
    }
    else
    {
      String message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
      Toast.makeText(this, message, 1).show();
    }
  }

  /**
   * maxAge is in milliseconds: onCreate and onRestart pass 86400000, one day, and onCreate passes
   * 0 after an interrupted info fetch. The manager answers with PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.action.LOAD", null, this, Radio100119_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100119_playlist.json");
    intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * The first call creates the adapter and later calls swap its playlist; then the scroll position
   * stored by saveListPosition is restored and a pending selection may start playback. A null
   * listView skips everything.
   */
  void applyListState(ListView listView)
  {
    if (listView == null) {
      return;
    }
    if (getListAdapter() == null)
    {
      setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio100119));
    }
    else
    {
      PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
      if (playlistAdapter != null) {
        playlistAdapter.setPlaylist(playlist);
      }
    }
    SharedPreferences savedState = getPreferences(0);
    if (savedState != null)
    {
      int listIndex = savedState.getInt("listIndex", 0);
      int listTop = savedState.getInt("listTop", 0);
      // Restores through getListView(), not the listView argument; missing keys give row 0 at
      // offset 0.
      getListView().setSelectionFromTop(listIndex, listTop);
    }
    // Track 0 autoplays when the service forces it, or when autoplay is on and the service is not
    // already playing this playlist; selectionPending is cleared only when this check can run.
    if ((selectionPending) && (playlist != null) && (audioService != null))
    {
      boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
      if ((audioService.isAutoPlayForced()) || ((audioService.isAutoPlayEnabled()) && (!playlistActive))) {
        playTrack(0);
      }
      selectionPending = false;
    }
  }

  /**
   * Marks the fetch finished, then posts the result so it is handled on the main thread whatever
   * thread calls this.
   */
  void postTrackInfo(AudioItem item, StreamInfo streamInfo)
  {
    loadTask = null;
    pendingItem = null;
    if (handler != null)
    {
      PostTrackInfoRunnable runnable = new PostTrackInfoRunnable(this, item, streamInfo);
      handler.post(runnable);
    }
  }

  /**
   * With real stream info a song title follows the item title after two line separators, so item
   * "Radio One" and song "Tune" give "Radio One", a blank line, then "Tune"; the Shoutcast text
   * lists status, listeners, peak, maximum and bitrate on separate lines. Artist, album and year
   * are always emptied so those dialog rows hide.
   */
  void setTrackInfo(AudioItem item, StreamInfo streamInfo)
  {
    // StreamInfo.empty() is compared by reference, so only that exact object counts as no info.
    if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
    {
      String separator = System.getProperty("line.separator");
      if (streamInfo.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // Status reads online for any non-zero getStatus value.
      trackInfoShoutcast = new StringBuilder()
        .append(streamInfo.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
        .append(separator)
        .append(getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()))
        .append(separator)
        .append(getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()))
        .append(separator)
        .append(getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()))
        .append(separator)
        .append(getString(R.string.metadata_bitrate, streamInfo.getBitrate()))
        .toString();
    }
    else
    {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Applies the mode to the activity's playlist and to the service's playlist, which may be
   * different objects, and stores the mode name under PLAYLIST_MODE. Menu callers pass null text
   * and get no toast.
   */
  private void setPlaylistMode(PlaylistMode playbackMode, String toastText)
  {
    if (playlist != null) {
      playlist.setPlaylistMode(playbackMode);
    }
    Playlist currentPlaylist = null;
    if (audioService != null) {
      currentPlaylist = audioService.getPlaylist();
    }
    if (currentPlaylist != null) {
      currentPlaylist.setPlaylistMode(playbackMode);
    }
    SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", playbackMode.name());
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  /**
   * Same pattern as setPlaylistMode; the stored REPEAT_MODE is what onClick reads to pick the next
   * step of its repeat cycle.
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastText)
  {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((toastText != null) && (toastText.length() > 0)) {
      showToast(toastText);
    }
  }

  void updatePlayPauseButtons(boolean isPlaying)
  {
    // Pause shows only when playing and the service holds this playlist; otherwise play shows.
    // Visibility 8 is GONE and 0 is VISIBLE.
    int displayed = isPlaying ? isPlayingPlaylist() ? 1 : 0 : 0;
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      if (displayed != 0) {
        playButton.setVisibility(8);
      } else {
        playButton.setVisibility(0);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      if (displayed != 0) {
        pauseButton.setVisibility(0);
      } else {
        pauseButton.setVisibility(8);
      }
    }
  }

  /**
   * Fixed feature switches: artwork and audio cache report false, seek bar and now-playing report
   * true.
   */
  static boolean isArtworkEnabled()
  {
    return false;
  }

  /**
   * True only with the cache service bound, a non-empty URI and an existing file at the cache path
   * for that URI.
   */
  boolean isCached(String uri)
  {
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(audioCacheService.getFilePath(uri)).exists());
  }

  boolean isNewHtml(String s)
  {
    // A null lastHtml makes every non-null string new.
    return (s != null) && (!s.equals(lastHtml));
  }

  /**
   * Moves the playlist cursor, hands the playlist to the service with resume disabled and starts
   * the play action with TRACK_INDEX. If the service is not bound yet the same intent also binds
   * it; otherwise title and time refresh at once.
   */
  void playTrack(int index)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    // Nothing is started when the adapter has no item at index or the service is unbound, but the
    // cursor has already moved.
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.applyPlaylist();
      audioService.setResumeEnabled(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached view makes refreshNowPlaying rewrite the title for the new track.
      trackTitle = null;
      if (!bound)
      {
        binding = true;
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
      }
      else
      {
        refreshNowPlaying();
      }
    }
  }

  // Keeps the current track of the service when the new playlist contains it.
  void updateServicePlaylist(Playlist newPlaylist)
  {
    // Does nothing without a service or a new playlist. A service playlist that is neither the
    // activity's current object nor the same playlist as newPlaylist is left untouched; otherwise
    // the current track and playback state carry over and the service switches.
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist previousPlaylist = audioService.getPlaylist();
      if (previousPlaylist != null)
      {
        Playlist.isDebugEnabled();
        // isIdentical is tested against the activity's field, not newPlaylist, and a match skips
        // index matching.
        if (!previousPlaylist.isIdentical(playlist))
        {
          if (!previousPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          int previousIndex = previousPlaylist.getCurrentIndex();
          // The stored index is trusted only if it points at the service's current item; otherwise
          // a search places that item in the new list, so a track found at 5 makes 5 current, and
          // no match keeps newPlaylist's own index.
          if ((previousIndex == -1) || (!AudioItem.isSameItem(previousPlaylist.getItem(previousIndex), audioService.getCurrentItem())))
          {
            AudioItem previousTrack = audioService.getCurrentItem();
            if (previousTrack != null)
            {
              // Look for identical AudioItems first
              previousIndex = newPlaylist.indexOf(previousTrack);
              if (previousIndex == -1) {
                previousIndex = newPlaylist.indexOf(previousTrack.getUri());
              }
            }
            else
            {
              previousIndex = -1;
            }
          }
          // An index of -1 or out of range leaves the new playlist's cursor alone.
          if (newPlaylist.isValidIndex(previousIndex)) {
            newPlaylist.setCurrentIndex(previousIndex);
          }
        }
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.applyPlaylist();
    }
  }

  /**
   * Null or empty text shows nothing; duration 0 is LENGTH_SHORT.
   */
  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0))
    {
      if (toast == null) {
        toast = Toast.makeText(this, "", 0);
      }
      if (toast != null)
      {
        toast.setText(text);
        toast.show();
      }
    }
  }

  static boolean isSeekBarEnabled()
  {
    return true;
  }

  /**
   * Labels the ringtone type codes 1, 2 and 4; any other code throws IllegalArgumentException.
   */
  private String getTypeLabel(int type)
  {
    String typeLabel = null;
    switch (type)
    {
    case 1:
      typeLabel = getString(R.string.ringtone);
      break;
    case 2:
      typeLabel = getString(R.string.notification_sound);
      break;
    case 4:
      typeLabel = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return typeLabel;
  }

  /**
   * Finds the view on first use; if the layout lacks it the text is dropped.
   */
  void setTimeText(String text)
  {
    if (timeCurrent == null) {
      timeCurrent = ((TextView)findViewById(R.id.time_current));
    }
    if (timeCurrent != null) {
      timeCurrent.setText(text);
    }
  }

  static boolean isNowPlayingEnabled()
  {
    return true;
  }

  /**
   * statusText is stored before the view lookup, so the text is kept for saving even when no title
   * view exists.
   */
  final void setTrackTitle(String text)
  {
    statusText = text;
    if (trackTitle == null) {
      trackTitle = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitle != null) {
      trackTitle.setText(text);
    }
  }

  static boolean isAudioCacheEnabled()
  {
    return false;
  }

  /**
   * Builds a playlist with the fixed id and the current shuffle mode, hands it to the manager
   * statically and sends EXPAND with the four track resource arrays and the JSON file name;
   * SAVE_AFTER_EXPANDING asks the manager to save the result. The playlist field is untouched
   * until PLAYLIST_EXPANDED arrives.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio100119_PlaylistManager.class);

    Playlist playlist = new PlaylistExpander(this)
      .setId("Radio100119/radio_playlist_223351_137436_100119")
      .setSource(PlaylistLoadMode.AUTOMATIC)
      .setPlaylistMode(getPlaybackMode())
      .setRepeatMode(RepeatMode.OFF)
      .setOwnerClass(getClass().getName()).build();

    // If the builder returns null, a toast reports it and the list is shown with the current
    // playlist.
    if (playlist != null)
    {
      Radio100119_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID", R.array.Radio100119_track_files);

      intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio100119_track_titles);

      intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio100119_track_descriptions);

      intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio100119_track_types);

      intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100119_playlist.json");

      intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);
      showRefreshSpinner();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
      applyListState(getListView());
    }
  }

  /**
   * Priority: the activity's playlist, then the bound service, then the mode saved by
   * AudioService.
   */
  final PlaylistMode getPlaybackMode()
  {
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
   * Stores the first visible row and its pixel offset for applyListState; a list scrolled so row 4
   * sits 12 pixels above the top stores 4 and -12, and with no child view the offset is 0.
   */
  private void saveListPosition()
  {
    int listIndex = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int listTop = view == null ? 0 : view.getTop();
    SharedPreferences data = getPreferences(0);
    if (data != null)
    {
      SharedPreferences.Editor editor = data.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        if (playlist != null)
        {
          // playerState and currentTrack are written only when a playlist exists.
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  final boolean isPlayingPlaylist()
  {
    // Null service or playlist gives false; otherwise the playlists are compared with
    // isSamePlaylist, not by reference.
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  void stopTimeBlink()
  {
    // Acts only once the time view has been looked up, and makes the time visible whatever state
    // the blink left it in.
    if ((frostingController != null) && (timeCurrent != null))
    {
      frostingController.stop();
      timeCurrent.setVisibility(0);
    }
  }

  private boolean isPhone()
  {
    // Phone type 0 is PHONE_TYPE_NONE; a missing TelephonyManager counts as a phone.
    TelephonyManager manager = (TelephonyManager)getSystemService("phone");

    return (manager == null) || (manager.getPhoneType() != 0);
  }

  /**
   * Text priority: the service's now-playing text, skipped when it equals no_track, plus the
   * item's URI when the item allows it; else the playlist's current item through
   * getNowPlayingText; else the section title. All are wrapped by listening_to except a lone URI
   * appended to empty text.
   */
  private Intent buildShareIntent()
  {
    String nowPlaying = "";
    if ((audioService != null) && (audioService.hasCurrentTrack()))
    {
      String currentTitle = audioService.getNowPlayingText();
      if ((currentTitle != null) && (currentTitle.length() > 0) && (!currentTitle.equals(getString(R.string.no_track)))) {
        nowPlaying = getString(R.string.listening_to, currentTitle);
      }
      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && (item.includeUriInShare()))
      {
        if (nowPlaying.length() > 0) {
          nowPlaying = nowPlaying + " ";
        }
        nowPlaying = nowPlaying + item.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      AudioItem item = playlist.getCurrentItem();
      nowPlaying = getNowPlayingText(item);
    }
    if (nowPlaying.length() == 0)
    {
      nowPlaying = ActionBarHelper.getSectionTitle(this, shareSourceId);
      nowPlaying = getString(R.string.listening_to, nowPlaying);
    }
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", nowPlaying);
    return intent;
  }

  /**
   * With the menu item available the progress view is set and the request cleared; before the menu
   * exists the request is remembered, and onCreateOptionsMenu calls back here once the item is
   * found.
   */
  private void showRefreshSpinner()
  {
    if (refreshItem != null)
    {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

      refreshSpinning = false;
    }
    else
    {
      refreshSpinning = true;
    }
  }

  /**
   * Looks the seek bar up if needed, sets it to 0 and shows 0:00.
   */
  void resetProgress()
  {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setTimeText("0:00");
  }

  final void hideRefreshSpinner()
  {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshSpinning = false;
  }

  /**
   * Runs only while the service plays this playlist. The title is set only when the cached view
   * was cleared, a position of -1 shows 0:00, and while playing positionUpdater is posted on the
   * time view after 1000 ms.
   */
  final void refreshNowPlaying()
  {
    boolean isNowPlaying = (audioService != null) && (isPlayingPlaylist());
    if (!isNowPlaying) {
      return;
    }

    boolean hasTrack = audioService.hasCurrentTrack();
    if (hasTrack)
    {
      if (trackTitle == null) {
        setTrackTitle(audioService.getNowPlayingText());
      }
      int seekPosition = audioService.getPosition();
      if (seekPosition != -1) {
        setTimeText(TimeFormatter.format(seekPosition));
      } else {
        setTimeText("0:00");
      }
      boolean isPlaying = audioService.isPlaying();
      // setTimeText just above has looked the time view up, so it is normally found here.
      if ((isPlaying) && (timeCurrent != null))
      {
        timeCurrent.postDelayed(positionUpdater, 1000L);
      }
    }
    else
    {
      setTimeText("0:00");
    }
    // Buttons update even when the service has no current track.
    updatePlayPauseButtons(audioService.isPlaying());
  }

  /**
   * The intent carries only the file name; the playlist itself reaches the manager through the
   * static setter, which must run before startService.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.action.SAVE", null, this, Radio100119_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio100119_playlist.json");
    Radio100119_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  void startTimeBlink()
  {
    if (frostingController != null) {
      frostingController.start();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play sends the service's play action for the playlist's current index, or 0 without a
   * playlist; pause and stop only send their actions. Previous and next go to the service when it
   * plays this playlist, otherwise they only move the playlist cursor and redraw the list.
   */
  @Override
  public void onClick(View v)
  {
    if (v == null) {
      return;
    }
    int viewId = v.getId();
    if (viewId == R.id.play)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.applyPlaylist();
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

        int index = playlist != null ? playlist.getCurrentIndex() : 0;

        intent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", index);

        intent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);

        startService(intent);
      }
    }
    else if (viewId == R.id.pause)
    {
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

        startService(intent);
      }
    }
    else if (viewId == R.id.stop)
    {
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

        startService(intent);
      }
    }
    else if (viewId == R.id.prev)
    {
      if (isPlayingPlaylist())
      {
        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

        startService(intent);
      }
      else if (playlist != null)
      {
        playlist.previous();
        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (viewId == R.id.next)
    {
      if (isPlayingPlaylist())
      {
        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

        startService(intent);
      }
      else if (playlist != null)
      {
        playlist.next(AdvanceReason.MANUAL);
        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (viewId == R.id.indicator_shuffle_box)
    {
      PlaylistMode playbackMode = getPlaybackMode();
      // Any mode other than SEQUENTIAL turns shuffle off.
      if (playbackMode == PlaylistMode.SEQUENTIAL) {
        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (viewId == R.id.indicator_repeat_box)
    {
      // The cycle follows the stored preference, defaulting to OFF: OFF to ONE_TRACK to ALL_TRACKS
      // and back to OFF. An unknown stored name makes valueOf throw.
      RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
      switch (repeatMode)
      {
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
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    // Items carry the list position as item id and the action as group id, as onCreateContextMenu
    // adds them; handled groups return true even when their checks skip the action.
    int position = item.getItemId();
    int groupId = item.getGroupId();

    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    // Turns the list position into a playlist index.
    position += listOffset;

    switch (groupId)
    {
    case 1:
      if (ringtoneAllowed) {
        setAsRingtone(position, 1);
      }
      break;
    case 2:
      if (notificationAllowed) {
        setAsRingtone(position, 2);
      }
      break;
    case 3:
      if (alarmAllowed) {
        setAsRingtone(position, 4);
      }
      break;
    case 4:
      if (shareAllowed)
      {
        AudioItem track = null;
        if (playlist != null)
        {
          track = playlist.getItem(position);
          if (track != null)
          {
            String nowPlaying = getNowPlayingText(track);
            if (nowPlaying.length() == 0)
            {
              nowPlaying = ActionBarHelper.getSectionTitle(this, shareSourceId);
              nowPlaying = getString(R.string.listening_to, nowPlaying);
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", nowPlaying);
            startActivity(intent);
          }
          else
          {
            String errorMessage = getString(R.string.error_could_not_get_selected_item);
            Toast.makeText(this, errorMessage, 1).show();
          }
        }
        else
        {
          String errorMessage = getString(R.string.error_no_playlist);
          Toast.makeText(this, errorMessage, 1).show();
        }
      }
      break;
    // Track info: stores the item and shows progress dialog 3, whose onPrepareDialog starts the
    // fetch.
    case 6:
      if (playlist != null)
      {
        AudioItem track = playlist.getItem(position);
        if (track != null)
        {
          boolean remoteFile = track.getSourceType().isLiveStream();
          pendingItem = track;
          showDialog(3);
        }
      }
      break;
    // Groups 11 and 12 queue a cache download with and without autoplay, directly when the cache
    // service is bound and through a DOWNLOAD intent otherwise; live streams and non-cacheable
    // items are skipped.
    case 11:
      if (playlist != null)
      {
        AudioItem cacheItem = playlist.getItem(position);
        if ((cacheItem != null) && (cacheItem.isCacheable()) && (!cacheItem.getSourceType().isLiveStream())) {
          if (audioCacheService != null)
          {
            audioCacheService.download(cacheItem.getUri(), false, true);
          }
          else
          {
            Intent intent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", cacheItem.getUri());
            intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", true);
            startService(intent);
          }
        }
      }
      break;
    case 12:
      if (playlist != null)
      {
        AudioItem cacheItem = playlist.getItem(position);
        if ((cacheItem != null) && (cacheItem.isCacheable()) && (!cacheItem.getSourceType().isLiveStream())) {
          if (audioCacheService != null)
          {
            audioCacheService.download(cacheItem.getUri(), false, false);
          }
          else
          {
            Intent intent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", cacheItem.getUri());
            intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
            startService(intent);
          }
        }
      }
      break;
    // Cancelling needs the bound cache service; there is no intent route.
    case 13:
      if ((playlist != null) && (audioCacheService != null))
      {
        AudioItem cacheItem = playlist.getItem(position);
        if (cacheItem != null) {
          audioCacheService.cancelDownload(cacheItem.getUri());
        }
      }
      break;
    case 14:
      playTrack(position);
      break;
    case 15:
      playTrack(position);
      break;
    // Pause and stop apply only to the row the service is currently on in this playlist.
    case 16:
      if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position)))
      {
        audioService.applyPlaylist();
        audioService.setResumeEnabled(false);
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
      break;
    case 17:
      if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position)))
      {
        audioService.applyPlaylist();
        audioService.setResumeEnabled(false);
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      break;
    // Resets saved progress: clears the service's resume position when the row is its current one
    // and sets cache progress to 0 when the cache service is bound; the list redraws if either
    // happened.
    case 18:
      if ((audioService != null) && (playlist != null))
      {
        boolean willResume = (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position));
        if (willResume)
        {
          audioService.applyPlaylist();
          audioService.setResumeEnabled(false);
          audioService.clearResumePosition();
        }
        boolean changed = false;
        if (audioCacheService != null)
        {
          audioCacheService.setProgress(playlist.getItemKey(position), 0);
          changed = true;
        }
        else if (willResume)
        {
          changed = true;
        }
        if (changed)
        {
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        }
      }
      break;
    // Deletes the cached file directly, or through a DELETE intent when the cache service is
    // unbound.
    case 19:
      if (playlist != null)
      {
        AudioItem cacheItem = playlist.getItem(position);
        if (cacheItem != null) {
          if (audioCacheService != null)
          {
            audioCacheService.deleteCachedFile(cacheItem.getUri());
          }
          else
          {
            Intent intent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", cacheItem.getUri());
            startService(intent);
          }
        }
      }
      break;
    default:
      return super.onContextItemSelected(item);
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Restores saved fields, then sets up the playlist: nothing new starts while the manager is
    // already loading or expanding, an expandable playlist is loaded from JSON, and a fixed one is
    // built from resources and shown right away.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub stub = ((ViewStub)findViewById(R.id.music_controls));
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.radio_controls);

      // -1 is View.NO_ID, so the inflated layout keeps its own id.
      stub.setInflatedId(-1);

      View inflated = stub.inflate();
      if (inflated != null)
      {
        TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
        if (trackTitle != null) {
          try
          {
            // If parsing fails the title keeps its default color.
            int trackColor = ColorParser.parseColor("#bebebe");
            trackTitle.setTextColor(trackColor);
          }
          catch (IllegalArgumentException e)
          {
          }
        }
      }
      else
      {
        stub.setVisibility(8);
      }
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }
    if (shareSourceId == -1) {
      shareSourceId = ActionBarHelper.getSectionId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.applyTheme(actionBar, false, sThemeHelper.getActionBarTheme(this, "list"));

      ActionBarHelper.setupActionBar(this, actionBar, shareSourceId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);

    View view = findViewById(R.id.background_frosting);
    if (view != null) {
      view.setBackgroundColor(2134061875);
    }
    boolean wasShowingTrackInfo = false;
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastHtml = savedInstanceState.getString("LastBad7Html");
      String debugMessage = "got mLastBad7Html: " + lastHtml;

      // A saved GettingTrackInfo item means a fetch was cut off, which makes the playlist load
      // below use a zero maximum age.
      pendingItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (pendingItem != null) {
        wasShowingTrackInfo = true;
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
      // Only a spinner request not yet shown is restored, since showRefreshSpinner clears the flag
      // once displayed.
      refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");

      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    selectionPending = false;
    if (!Radio100119_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio100119_track_types, R.array.Radio100119_track_files);

      if (playlistExpandable)
      {
        needRefreshAction = true;
        // 86400000 ms is one day; 0 is passed instead while track info was showing or being
        // fetched.
        long maxAgeMillisecs = 86400000L;
        if ((wasShowingTrackInfo) || (showingTrackInfo)) {
          maxAgeMillisecs = 0L;
        }
        loadPlaylist(maxAgeMillisecs);
      }
      else
      {
        playlist = new PlaylistExpander(this).setId("Radio100119/radio_playlist_223351_137436_100119").setTrackResources(this, R.array.Radio100119_track_files, R.array.Radio100119_track_titles, R.array.Radio100119_track_descriptions, R.array.Radio100119_track_types).setSource(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();applyListState(listView);
      }
    }
    else
    {
      // A running load or expansion will answer by broadcast. On a fresh start expandability is
      // worked out here for the refresh entry, a recreated instance got it from the bundle, and an
      // expansion in progress shows the spinner.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio100119_track_types, R.array.Radio100119_track_files);

        needRefreshAction = playlistExpandable;
      }
      if (Radio100119_PlaylistManager.isExpanding(this)) {
        showRefreshSpinner();
      }
    }
    // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this screen.
    setVolumeControlStream(3);

    ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

    ActivityUtil.setup(this);

    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();

    if (display != null) {
      rotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Entries use the raw list position as item id, and onContextItemSelected adds listOffset
    // back; without a valid playlist row no entries are added.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int position = info.position + listOffset;
    if ((playlist != null) && (playlist.isValidIndex(position)))
    {
      AudioItem track = playlist.getItem(position);
      if (track != null)
      {
        menu.setHeaderTitle(track.getTitle());

        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs a phone radio.
      if ((ringtoneAllowed) && (isPhone())) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
    // onSaveInstanceState; dialog 3 is an indeterminate progress dialog whose cancel listener is
    // set here.
    Dialog dialog = null;
    switch (id)
    {
    case 0:
      dialog = DialogFactory.create(this);
      break;
    case 2:
      LayoutInflater factory = LayoutInflater.from(this);
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);

      AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener(this));

      dialog = builder.create();
      break;
    case 3:
      ProgressDialog progressDialog = null;

      progressDialog = new ProgressDialog(this);

      progressDialog.setMessage(getString(R.string.getting_track_info));

      progressDialog.setIndeterminate(true);

      progressDialog.setOnCancelListener(new ProgressCancelListener100119(this));

      dialog = progressDialog;
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The share intent is built when the menu is created. The refresh entry stays only when
    // needRefreshAction is set, and a spinner requested earlier is shown once the entry exists.
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    if (shareEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
        if (provider != null)
        {
          provider.setShareHistoryFileName("share_history.xml");
          Intent intent = buildShareIntent();
          provider.setShareIntent(intent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);

    if (needRefreshAction)
    {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshSpinning) {
        showRefreshSpinner();
      }
    }
    else
    {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    // Cancels a running info fetch and drops references; unbinding and receiver removal happen in
    // onStop.
    ActivityTracker.onDestroy(this);

    super.onDestroy();

    AudioService service = audioService;
    if (loadTask != null)
    {
      loadTask.cancel(true);
      loadTask = null;
    }
    pendingItem = null;
    audioService = null;
    if (frosting != null)
    {
      frosting.setImageDrawable(null);
      frosting.setBackgroundDrawable(null);
      frosting = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // Negative indexes are ignored.
    int index = position + listOffset;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Refresh stores the scroll position before expanding, so applyListState can restore it when
    // the new playlist arrives. Shuffle entries, and repeat entries without a playlist, leave
    // handled false, so ActionBarHelper or the superclass decides the result; goto_current_track
    // always shows the no_current_track toast.
    boolean handled = false;
    switch (item.getItemId())
    {
    case R.id.stop:
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

        startService(intent);
      }
      handled = true;
      break;
    case R.id.refresh:
      saveListPosition();

      expandPlaylist();

      handled = true;
      break;
    case R.id.share:
      startActivity(buildShareIntent());

      handled = true;
      break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;
    case R.id.goto_current_track:
      if (playlist != null)
      {
        AudioService service = audioService;
      }
      Toast.makeText(this, R.string.no_current_track, 1).show();
      handled = true;
      break;
    default:
      break;
    }
    boolean result = false;

    if ((handled) || (ActionBarHelper.onOptionsItemSelected(this, item))) {
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onPause()
  {
    ActivityTracker.onPause(this);

    super.onPause();

    // The scroll position is stored on every pause.
    saveListPosition();

    retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // Each section (artist, album, year, Shoutcast, description) shows its heading, divider and
      // text only when its string is non-empty and hides all three otherwise; the description also
      // posts a scroll runnable.
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (textView != null)
        {
          // A null or empty title shows track_has_no_title.
          if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0))
          {
            textView.setText(getString(R.string.track_has_no_title));
          }
          else
          {
            textView.setText(trackInfoTitle);
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);

        View artistLine = trackInfoView.findViewById(R.id.artist_line);

        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(0);
          }
          if (artistLine != null) {
            artistLine.setVisibility(0);
          }
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);

            artistText.setVisibility(0);
          }
        }
        else
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(8);
          }
          if (artistLine != null) {
            artistLine.setVisibility(8);
          }
          if (artistText != null) {
            artistText.setVisibility(8);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);

        View albumLine = trackInfoView.findViewById(R.id.album_line);

        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(0);
          }
          if (albumLine != null) {
            albumLine.setVisibility(0);
          }
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);

            albumText.setVisibility(0);
          }
        }
        else
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(8);
          }
          if (albumLine != null) {
            albumLine.setVisibility(8);
          }
          if (albumText != null) {
            albumText.setVisibility(8);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);

        View yearLine = trackInfoView.findViewById(R.id.year_line);

        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(0);
          }
          if (yearLine != null) {
            yearLine.setVisibility(0);
          }
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);

            yearText.setVisibility(0);
          }
        }
        else
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(8);
          }
          if (yearLine != null) {
            yearLine.setVisibility(8);
          }
          if (yearText != null) {
            yearText.setVisibility(8);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);

        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);

        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(0);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(0);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);

            shoutcastText.setVisibility(0);
          }
        }
        else
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(8);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(8);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(8);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);

        View descriptionLine = trackInfoView.findViewById(R.id.description_line);

        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(0);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(0);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);

            descriptionText.setVisibility(0);

            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
              ScrollToEndRunnable100119 runnable = new ScrollToEndRunnable100119(this, scrollView);

              scrollView.post(runnable);
            }
          }
        }
        else
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(8);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(8);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(8);
          }
        }
      }
    }
    else if ((id == 3))
    {
      // Starts the fetch for pendingItem: a live stream gets a metadata task only when its URI
      // differs from lastHtml, else an empty StreamInfo is posted; an asset is opened from the
      // playlist folder, and any other item is read by FileMetadataTask. No item posts
      // NoTrackRunnable.
      AudioItem item = pendingItem;
      if (item != null) {
        if (item.getSourceType().isLiveStream())
        {
          boolean newHtml = isNewHtml(item.getUri());
          if (newHtml)
          {
            String htmlUrl = item.getUri();
            pendingItem = item;
            MetadataCallback100119 callback = new MetadataCallback100119(this, item);

            MetadataFetchTask task = new MetadataFetchTask(callback);

            loadTask = task;
            task.execute(new String[] { htmlUrl });
          }
          else
          {
            StreamInfo streamInfo = StreamInfo.empty();
            postTrackInfo(item, streamInfo);
          }
        }
        else
        {
          pendingItem = item;
          TrackInfoCallback100119 callback = new TrackInfoCallback100119(this, item);
          if (item.isAsset())
          {
            AssetLoadTask assetLoadTask = new AssetLoadTask(callback);

            loadTask = assetLoadTask;
            try
            {
              String path = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // A null or empty folder leaves the bare URI; folder "music" and URI "a.mp3" give
              // "music/a.mp3".
              if ((folder != null) && (!"".equals(folder)))
              {
                path = folder + "/" + path;
              }
              AssetFileDescriptor assetFD = getAssets().openFd(path);

              assetLoadTask.execute(new AssetFileDescriptor[] { assetFD });
            }
            catch (IOException e)
            {
              // An asset that cannot be opened clears the fetch state as postTrackInfo does and
              // posts the error runnable.
              e.printStackTrace();

              loadTask = null;

              pendingItem = null;
              if (handler != null)
              {
                TrackInfoErrorRunnable100119 errorRunnable = new TrackInfoErrorRunnable100119(this, item);

                handler.post(errorRunnable);
              }
            }
          }
          else
          {
            FileMetadataTask fileMetadataTask = new FileMetadataTask(callback);

            loadTask = fileMetadataTask;
            fileMetadataTask.execute(new String[] { item.getUri() });
          }
        }
      } else if (handler != null) {
        handler.post(new NoTrackRunnable(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Only expandable playlists re-sync: EXPANDED status re-expands, SAVED reloads with a one-day
    // age limit, and other statuses do nothing.
    if (playlistExpandable)
    {
      ActivityTracker.onRestart();

      PlaylistStatus status = Radio100119_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle inState)
  {
    super.onRestoreInstanceState(inState);
    listState = inState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Marks a configuration change in progress; onPause resets it.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Keys mirror those read in onCreate and onRestoreInstanceState; the scroll offset is
    // refreshed only while the info dialog shows, otherwise the last value is saved.
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View view = trackInfoView.findViewById(R.id.scrollview);
      if (view != null)
      {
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

    outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);

    outState.putBoolean("NeedRefreshAction", needRefreshAction);

    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);

    ActionBarHelper.updateActionBar(getSupportActionBar(), shareSourceId);

    playerType = PodcastPreferences.getDefaultPlayMode(this);
    // Binds with the START action unless already bound or binding; audioConnection receives the
    // service.
    if ((!bound) && (!binding))
    {
      binding = true;
      Intent serviceIntent = new Intent("com.mivorio.dev137436.app223351.audio.action.START", null, this, AudioService.class);

      serviceIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
      bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
    }
    // Each receiver is created and registered only if none is held; onStop unregisters and nulls
    // all three, so every start registers fresh ones.
    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new Radio100119$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new Radio100119$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new Radio100119$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    // Does nothing until the service is bound and holds this playlist.
    refreshNowPlaying();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // An expandable playlist is saved unless the manager is already saving or expanding.
    if (playlistExpandable)
    {
      boolean saving = Radio100119_PlaylistManager.isSavingOrExpanding(this);
      if (!saving) {
        savePlaylist();
      }
    }
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    if (bound)
    {
      unbindService(audioConnection);
      bound = false;
      binding = false;
    }
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // Dropping the cached views makes the next start look them up again and rewrite the title.
    trackTitle = null;
    seekBar = null;
    hideRefreshSpinner();

    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }
}
