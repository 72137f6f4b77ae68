/*
 * A list screen that shows a radio playlist, drives playback through a bound audio service and
 * keeps its controls in step with that service's broadcasts. onCreate either builds the playlist
 * straight from resource arrays or, when it is expandable, asks the playlist manager service to
 * load or expand it. The manager's broadcasts then replace the playlist field, push it to the
 * audio service and refresh the list. onStart binds the audio service and registers three
 * receivers, and onStop unregisters them, unbinds and may save the playlist. Buttons, list clicks
 * and context menu entries mostly become intents started on the audio or cache service. Shared
 * preferences hold the shuffle mode, the repeat mode and the list scroll position.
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

public class Radio100114 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Context menu group ids. onContextItemSelected switches on the group id, while the item id
	 * carries the list position of the row.
	 */
	private static final int CONTEXTMENU_RINGTONE = 1;
	private static final int CONTEXTMENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXTMENU_ALARM_SOUND = 3;
	private static final int CONTEXTMENU_SHARE = 4;
	private static final int CONTEXTMENU_TRACK_INFO = 6;
	private static final int CONTEXTMENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXTMENU_DOWNLOAD = 12;
	private static final int CONTEXTMENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXTMENU_PLAY = 14;
	private static final int CONTEXTMENU_PLAY_FROM_BEGINNING = 15;
	private static final int CONTEXTMENU_PAUSE = 16;
	private static final int CONTEXTMENU_STOP = 17;
	private static final int CONTEXTMENU_RESET_POSITION = 18;
	private static final int CONTEXTMENU_DELETE_DOWNLOAD = 19;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Static, so one styler is shared by every instance of this activity.
	 */
	private static ActionBarHelper2 sActionBarStyler = new ActionBarHelper2();

	/**
	 * Refreshed from the podcast preferences on each onStart.
	 */
	private PlaybackType playbackType = PlaybackType.STREAM; 
	private Toast toast = null;
	boolean pendingRestart = false;
	boolean cacheServiceBound;
	/**
	 * Flags that decide which context menu entries are added and which selected entries act. A
	 * disabled entry is still reported as handled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the share item with its action provider or removes
	 * it.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * Saved across recreation; when set, onPrepareDialog fills the track info view, and onCreate
	 * then loads the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched. It stays non-null from the context menu choice until
	 * postTrackInfo or a failure clears it, and is saved as "GettingTrackInfo".
	 */
	AudioItem trackInfoItem;
	/**
	 * Reset to false in onCreate. When true, updateListView starts track 0 if the service is idle
	 * or busy with another playlist, then clears it.
	 */
	boolean pendingRestore;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Whether the playlist comes through the playlist manager; it gates loading, saving in onStop
	 * and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a request to show the refresh spinner made before the refresh menu item existed;
	 * onCreateOptionsMenu honours it once the item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * The refresh item whose action view shows the spinner. It is null when the menu has no
	 * refresh item or has not been created yet.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Added to every list position to form a playlist index. Nothing in this class assigns it, so
	 * positions and indexes coincide.
	 */
	private int listOffset;
	/**
	 * Inflated view of the track info dialog, filled in onPrepareDialog and read for scroll
	 * position in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info text, saved and restored so a recreated dialog reopens at
	 * the same place.
	 */
	int trackInfoScrollY;
	/**
	 * A uri compared in differsFromLastHtml: when a live stream's uri equals it, empty stream info
	 * is posted without a fetch. It is saved as "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * List scroll state taken from the bundle and applied once in onResume.
	 */
	private Parcelable listState;
	
	/**
	 * The activity's own playlist. The playlist manager receiver replaces it, and
	 * isPlayingOurPlaylist compares it with the service's.
	 */
	Playlist playlist;
	ArtworkTask pendingRequest;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask114 trackLoader;
	/**
	 * The running track info fetch, cancelled in onDestroy and cleared by postTrackInfo or an
	 * asset open failure.
	 */
	InfoTask trackInfoTask;
	/**
	 * Track info texts shown by the dialog; each is saved to and restored from the instance
	 * bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Posts track info results and resets back to the main thread's queue.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * -1 means the theme has not been resolved yet; onCreate looks it up only in that case.
	 */
	int themeIndex = -1;

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	// connections to services
	AudioService audioService;
	/**
	 * serviceBound and bindRequested together stop onStart from binding twice before the
	 * connection arrives; onStop unbinds when either is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Connection objects passed to bindService and unbindService; they must be the same instances
	 * for unbinding to match.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection114(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection114(this);
	
	// state of UI
	String statusText;
	/**
	 * Views looked up lazily. Several are reset to null in onStop or playTrackAt, so the next use
	 * finds them again through findViewById.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView coverImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Receivers exist only between onStart and onStop. A null field means the receiver is not
	 * registered.
	 */
	private Radio100114$AudioServiceReceiver audioServiceReceiver;
	private Radio100114$SetRingtoneReceiver setRingtoneReceiver;
	private Radio100114$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Blinks the time text while playback is paused; started by startBlinking and cancelled by
	 * stopBlinking.
	 */
	DelayedHider positionTicker = new DelayedHider(new BlinkRunnable114(this));
	/**
	 * Posted one second after refreshNowPlaying whenever the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable114(this);
	/**
	 * When null, cache actions are sent as intents to AudioCacheService instead of direct calls.
	 */
	AudioCacheService audioCacheService;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the share text for one item. For example, title "Song", album "A", no artist and year
	 * "2001" give "Song (A, 2001)", followed by " " and the uri when shouldShowUri is set. Without
	 * a title the uri alone is used, or "" when the uri is also missing. A non-empty result is
	 * wrapped in the listening_to string, and an empty one is returned as "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying == null || nowPlaying.length() <= 0) {
				nowPlaying = item.getUri();
				if (nowPlaying != null && nowPlaying.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			} else {
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				if (hasAlbum || hasArtist || hasYear)  {
					nowPlaying = nowPlaying + " (";
					if (hasAlbum) {
						nowPlaying = nowPlaying + album;
						if (hasArtist) {
							nowPlaying = nowPlaying + ", " + artist;
						}
						if (hasYear) {
							nowPlaying = nowPlaying + ", " + year;
						}
					} else if (hasArtist) {
						nowPlaying = nowPlaying + artist;
						if (hasYear) {
							nowPlaying = nowPlaying + ", " + year;
						}
					} else if (hasYear) {
						nowPlaying = nowPlaying + year;
					}
					nowPlaying = nowPlaying + ")";
				}
				if (item.shouldShowUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}
					nowPlaying = nowPlaying + item.getUri();
				}
			}
		}
		// The text is wrapped in listening_to only when something was found; an item with no title
		// and no uri yields "".
		return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play, pause, stop and, when the service plays this list,
	 * previous and next become intents started on the audio service; shuffle and repeat change
	 * modes locally and in preferences.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// The activity's playlist is pushed to the service before the play intent, so
					// play always starts this list, at its current index or 0 when there is no
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
					startService(intent);					
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);					
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);					
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only when it is playing this list. Otherwise
				// they only move the local cursor and redraw the rows, without starting playback.
				if (isPlayingOurPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingOurPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two modes. Any mode other than SEQUENTIAL, null included,
				// switches to SEQUENTIAL.
				PlaylistMode shuffleMode = getPlaylistMode();
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// The stored repeat mode, OFF by default, advances OFF to ONE_TRACK to ALL_TRACKS
				// and back to OFF, with a toast for each step.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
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
	}

	/**
	 * The item id is the list position that onCreateContextMenu stored, and the group id names the
	 * action. Every known group counts as handled even when its flag or a null check made it do
	 * nothing, so super is not consulted for it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			// Converts the list position to a playlist index; with listOffset at 0 the two are
			// equal.
			index += listOffset;
			switch (item.getGroupId()) {
				case CONTEXTMENU_RINGTONE:
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case CONTEXTMENU_NOTIFICATION_SOUND:
					if (notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case CONTEXTMENU_ALARM_SOUND:
					if (alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case CONTEXTMENU_SHARE:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String nowPlaying = buildNowPlayingText(audioItem);
								// An item with neither title nor uri is shared as listening to the
								// app title instead.
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
								}
					
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);	
						}
					}
					handled = true;
					break;
				case CONTEXTMENU_TRACK_INFO:
					 if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							// Showing this dialog makes onPrepareDialog start the fetch for
							// trackInfoItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					handled = true;
					break;
				case CONTEXTMENU_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						// Downloads go straight to the cache service when it is bound, otherwise
						// as a DOWNLOAD intent; the AUTOPLAY flag is true here so the file plays
						// after download.
						AudioItem audioItem = playlist.getItem(index);
						// the cache service is only used with cacheable items that are not live streams
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", true);
								startService(intent);									
							}
						}
					}
					handled = true;
					break;
				// Same as download and play, but with autoplay false in both the direct call and
				// the intent extra.
				case CONTEXTMENU_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
								startService(intent);									
							}
						}
					}
					handled = true;
					break;
				case CONTEXTMENU_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; there is no intent fallback for
					// it.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					handled = true;
					break;
				case CONTEXTMENU_DELETE_DOWNLOAD:
					// Deletes the cached file through the bound service, or with a DELETE intent
					// when it is not bound.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", audioItem.getUri());
								startService(intent);									
							}
						}
					}
					handled = true;
					break;
				// Both play entries go through playTrackAt with the same index, so they behave
				// identically.
				case CONTEXTMENU_PLAY:
					playTrackAt(index);
					handled = true;
					break;
				case CONTEXTMENU_PLAY_FROM_BEGINNING:
					playTrackAt(index);
					handled = true;
					break;
				case CONTEXTMENU_PAUSE:
					// Pause and stop apply only when the chosen row is the current track of a
					// service that plays this list. Auto resume is turned off first so the service
					// stays paused or stopped.
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);					
						}
					}
					handled = true;
					break;
				case CONTEXTMENU_STOP:
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);					
						}
					}
					handled = true;
					break;
				case CONTEXTMENU_RESET_POSITION:
					// Resetting the current track also resets the service's position. Any other
					// row only has its cached progress set to 0, which needs the cache service.
					// Rows are redrawn only when something was reset.
					boolean invalidate = false;
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(index), 0);
							}
							invalidate = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
							invalidate = true;
						}
					}
					if (invalidate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					handled = true;
					break;
			}
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the controls, action bar and list, restores saved track info and status text, then
	 * installs the playlist: directly from resource arrays, or through the playlist manager when
	 * the list is expandable.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

    	// The stub is replaced by the radio controls. NO_ID keeps the inflated layout's own id,
    	// and a failed inflate hides the stub.
    	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    	if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
        	stub.setInflatedId(ViewStub.NO_ID);
        	View inflated = stub.inflate();
            if (inflated == null) {
            	stub.setVisibility(View.GONE);
            } else {
            	// set track title color
            	TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
            	if (titleView != null) {
                	try {
                		// A colour the parser rejects leaves the default title colour in place.
                		titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                	} catch (IllegalArgumentException e) {}
            	}
            }
        }

    	// The buttons may already be known from an earlier lookup, so each is found only when
    	// still null before it gets this activity as its click listener.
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
    	// Update ActionBar
    	if (themeIndex == -1) {
    		themeIndex = ActionBarHelper.getThemeIndex(this);
    	}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sActionBarStyler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
        registerForContextMenu(listView);
        
        View backgroundFrostingView = findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {
        	// The colour has alpha 0x7f, so the frosting is about half transparent.
        	backgroundFrostingView.setBackgroundColor(0x7f333333);
        }

        boolean isLoading = false;
        // The keys read here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// A pending fetch or an open info dialog counts as loading, which later forces a max
        	// age of 0.
        	isLoading = (trackInfoItem != null) || showingTrackInfo;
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
        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
    	// install the playlist
    	this.pendingRestore = false;
    	// When the manager is idle, the list is loaded or built now; otherwise a load or expansion
    	// is already running and its broadcast will install the result.
    	if (!Radio100114_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio100114_track_types, R.array.Radio100114_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			// A max age of 24 * 60 * 60 * 1000 = 86,400,000 ms is one day; it is 0 when track
    			// info was showing or loading.
    			long maxAge = (showingTrackInfo || isLoading) ? 0 : 24 * 60 * 60 * 1000; // in milliseconds
    			loadPlaylist(maxAge);
    		} else {
		    	// A fixed playlist is built in place from the resource arrays, with repeat OFF and
		    	// the current shuffle mode, and shown at once.
		    	playlist = new PlaylistExpander(this)
		    		.setPlaylistPath("Radio100114/radio_playlist_223351_137436_100114")
		    		.setTracks(this, 
		    				R.array.Radio100114_track_files,
							R.array.Radio100114_track_titles,
							R.array.Radio100114_track_descriptions,
							R.array.Radio100114_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
		    		.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(getClass().getName())
					.build();
		    	updateListView(listView);
    		}
    	} else {
    		// A fresh start still works out whether the list is expandable; a recreated activity
    		// keeps the values restored from the bundle.
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Radio100114_track_types, R.array.Radio100114_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		// The spinner is requested while an expansion runs and is shown once the refresh item
    		// exists.
    		if (Radio100114_PlaylistManager.isExpanding(this)) {
    			showProgress();
    		}
    	}
    	// Makes the volume keys adjust music volume on this screen.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
    	ActivityUtil.initialize(this);

    	WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		Display d = w.getDefaultDisplay();
		if (d != null)
		{
			lastRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    // Builds the long-press menu for a valid playlist row. Item ids hold the list position,
	    // not the index, because onContextItemSelected adds listOffset itself.
	    super.onCreateContextMenu(menu, v, menuInfo);
		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
		    AudioItem audioItem = playlist.getItem(index);
		    if (audioItem != null) {
		    	menu.setHeaderTitle(audioItem.getTitle());
		    	menu.add(CONTEXTMENU_TRACK_INFO, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_track_info);
		    	
		    } else {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
		    // The ringtone entry also requires isNonPhoneDevice to return true.
		    if (ringtoneEnabled && isNonPhoneDevice()) {
		    	menu.add(CONTEXTMENU_RINGTONE, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_ringtone);
		    }
		    if (notificationEnabled) {
		    	menu.add(CONTEXTMENU_NOTIFICATION_SOUND, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_notification_sound);
		    }
		    if (alarmEnabled) {
		    	menu.add(CONTEXTMENU_ALARM_SOUND, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_alarm_sound);
		    }
		    if (shareEnabled) {
		    	menu.add(CONTEXTMENU_SHARE, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_share);
		    }
		}
	}

	/**
	 * The track info dialog owns trackInfoView, which onPrepareDialog fills on each showing. The
	 * progress dialog's cancel listener handles a user abandoning the fetch. Other ids go to the
	 * dialog factory or to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_TRACK_INFO) {
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener114(this))
				.setOnCancelListener(new DialogCancelListener114(this))
				.create();
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new LoadCancelListener114(this));
            return dialog;
		} else if (id == DIALOG_ERROR) {
			return DialogFactory.createDialog(this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// The share provider gets a history file and an intent built now, so its text reflects the
		// state at menu creation. Refresh stays only when needRefreshAction is set, and a spinner
		// requested earlier is shown once the item is found.
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					Intent intent = createShareIntent();
					shareActionProvider.a(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		boolean result = false;
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu) || result;
	}

	@Override
	protected void onDestroy() {
		// Cancels a running info fetch, drops the service reference and releases the cover image
		// drawables.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index, possible only with a negative offset, is not played.
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items not marked handled here, such as the shuffle entries, are still offered to
	 * ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);					
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so updateListView can restore it after the
			// expanded list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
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
		// This item always shows the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
    	ActivityTracker.onPause(this);
		super.onPause();
		// Stores the scroll position and current track in preferences for updateListView to
		// restore.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, fills each section from the trackInfo fields; the artist, album, year,
	 * stream and description sections, each with its heading and divider, are hidden when their
	 * text is null or empty. For the progress dialog, starts the fetch matching the item's type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// The title section is always visible and falls back to track_has_no_title.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to run after layout, so restoring the scroll offset finds the
							// text already measured.
							scrollView.post(new ScrollToRunnable114(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// A live stream gets stream metadata; other items get file or asset tags. A missing
			// item posts an error runnable instead.
			if (trackInfoItem != null) {
				boolean isLiveStream = trackInfoItem.getStreamType().isLiveStream();
				if (isLiveStream) {
					// When the uri equals lastBadHtml, or is null, empty stream info is posted at
					// once without contacting the stream.
					if (!differsFromLastHtml(trackInfoItem.getUri())) {
						postTrackInfo(trackInfoItem, StreamInfo.empty());
						return;
					}
					AudioItem item = trackInfoItem;
					trackInfoItem = item;
					TrackLoadCallback114 callback = new TrackLoadCallback114(this, item);
					MetadataFetchTask task = new MetadataFetchTask(callback);
					trackInfoTask = task;
					task.execute(new String[] {item.getUri()});					
				} else {
					AudioItem item = trackInfoItem;
					trackInfoItem = item;
					TrackInfoCallback114 callback = new TrackInfoCallback114(this, item);
					
					// Assets are opened by path: with folder "audio" and uri "a.mp3" the task
					// reads "audio/a.mp3", and with no folder it reads "a.mp3".
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String dir = playlist != null ? playlist.getFolder() : null;
							if (dir != null && !"".equals(dir)) {
								uri = dir + "/" + uri;
							}
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(uri)});
						} catch (IOException e) {
							// An asset that cannot be opened clears the pending fetch and posts a
							// reset for the item.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoResetRunnable114(this, item));
							}				
						}
					} else {
						FileMetadataTask task = new FileMetadataTask(callback);
						trackInfoTask = task;
						task.execute(new String[] {item.getUri()});	
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable114(this));
				}				
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed on return. An expanded but unsaved state is expanded
	 * again, and a saved one is reloaded if younger than one day, 86,400,000 ms.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio100114_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000); // expire in one day
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Held until onResume, because the list may not hold its rows yet at this point.
	    listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
	    if (listState != null) {
			// Applied once and cleared, so a later resume keeps the user's own scrolling.
			getListView().onRestoreInstanceState(listState);
		    listState = null;
		}
    	ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Saves list scroll, the pending fetch item, track info texts and flags under the keys
	    // that onCreate reads back.
	    super.onSaveInstanceState(outState);
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
	    if (trackInfoItem != null) {
	    	outState.putParcelable("GettingTrackInfo", trackInfoItem);
	    }
	    outState.putString("LastBad7Html", lastBadHtml);
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    if (showingTrackInfo && trackInfoView != null) {
		    View view = trackInfoView.findViewById(R.id.scrollview);
		    if (view != null) {
		    	// The scroll offset is read from the live view, so it is current only while the
		    	// info dialog is shown.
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
	    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
	    outState.putBoolean("NeedRefreshAction", needRefreshAction);
	    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once and registers the three receivers. The null checks keep a
	 * repeated onStart from binding or registering twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
    	ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playbackType = PodcastPreferences.getDefaultPlayMode(this);

		// Start audio service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The same START action and player type 3 are used for binding here and in
			// playTrackAt.
			Intent intent = new Intent("com.mivorio.dev137436.app223351.audio.action.START", null,
	                this, AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Register Receivers to observe broadcasts from the audio service
		if (audioServiceReceiver == null) {
			// Every action the audio service receiver handles must be listed here, or it never
			// reaches that receiver.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio100114$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
    	// Register Receivers to observe broadcasts from the SetRingtoneService
		if (setRingtoneReceiver == null) {
			// Result broadcasts of the ringtone service started by setAsSound.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio100114$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			// All five playlist manager actions are listed; PLAYLIST_SAVED is received but has no
			// effect in the receiver.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio100114$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Updates title, time and buttons right away when the service is already connected and
		// playing this list.
		refreshNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy, then cancels loading, unbinds,
	 * unregisters every receiver and drops cached views so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Radio100114_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (trackLoader != null) {
			trackLoader.cancel(true);
			trackLoader = null;
		}
		if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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
		hideProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Sends one track to SetRingtoneService to become a ringtone, notification or alarm sound.
	 * soundType must be one of the three RingtoneManager types, or getSoundTypeName throws when a
	 * toast needs the name.
	 */
	private void setAsSound(int trackNumber, int soundType) {
		// check for external storage
		String storageState = Environment.getExternalStorageState();
		// Without mounted external storage nothing is started and a toast names the sound type.
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		AudioItem audioItem = null;
		if (playlist != null) {
			if (playlist.isValidIndex(trackNumber)) {
				audioItem = playlist.getItem(trackNumber);
			}
			if (audioItem != null) {
				if (audioItem.getStreamType().isLiveStream()) {
					// can't set a live stream as a ringtone/notification/alarm sound
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					return;					
				}
				// A ringtone is refused when isNonPhoneDevice returns false, which happens only
				// when telephony reports no phone; other types always proceed.
				if (!isNonPhoneDevice() && soundType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE", soundType);
					startService(intent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist if it is no older than maxAge
	 * milliseconds. The outcome returns through the playlist manager receiver as PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.action.LOAD", null, 
				this, Radio100114_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",  
				"Radio100114_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS",  
				maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist. It then restores
	 * the saved scroll position, and handles pendingRestore by playing track 0 when the service is
	 * idle, or busy with another list.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio100114));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int lastViewedIndex = prefs.getInt("listIndex", 0);
				int lastViewedTop = prefs.getInt("listTop", 0);
				// listIndex and listTop come from saveListPosition; both default to 0, which means
				// the top of the list.
				getListView().setSelectionFromTop(lastViewedIndex, lastViewedTop);
			}
			if (pendingRestore && playlist != null && audioService != null) {
				AudioService service = audioService;
				boolean matches = playlist.matches(service.getPlaylist());
				if (service.isIdle() || (service.isBusy() && !matches)) {
					playTrackAt(0);
				}
				pendingRestore = false;
			}
		}
	}

	/**
	 * Clears the pending fetch before posting, so onSaveInstanceState no longer saves the item
	 * once its result is on its way.
	 */
	void postTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnable114(this, audioItem, streamInfo));
		}
	}

	// Fills the fields shown by the track info dialog
	void setTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
		// With real stream info, a current song of "Live" under the title "Station" gives
		// "Station", two line separators, then "Live". The stream section lists five lines: online
		// when the status is not 0, then listeners, peak, maximum and bitrate.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (streamInfo.getCurrentSong().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getCurrentSong();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, streamInfo.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Applies the mode to the local playlist, to the service's playlist and to preferences under
	 * PLAYLIST_MODE. A null or empty message, as sent from the options menu, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		AudioService service = null;
		if (audioService != null) {
			service = audioService;
		}
		if (service != null) {
			Playlist mainPlaylist = service.getPlaylist();
			if (mainPlaylist != null) {
				mainPlaylist.setPlaylistMode(playlistMode);
			}
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets the mode on the service and the local playlist, then stores it as REPEAT_MODE, which
	 * the repeat button reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only while playing and while the service plays this list; any other case
		// shows play.
		boolean show = (isPlaying && isPlayingOurPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// The repeat mode the service connections hand to the audio service
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	// Whether the given uri has already been downloaded by the cache service
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	boolean differsFromLastHtml(String html) {
		// A null uri counts as equal, so the caller posts empty info for it instead of fetching.
		return (html != null && !html.equals(lastBadHtml));
	}

	/**
	 * Moves the cursor to position, then points the service at this playlist and starts playback
	 * there with auto resume off. The item is read through the list adapter, so the adapter must
	 * already be set. Without a binding the same intent is used to bind; otherwise the display is
	 * refreshed at once.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Radio100114.this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", position);
			startService(serviceIntent);					
			// Dropping the title view makes the next refreshNowPlaying look it up again and set
			// the new title.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		// Runs only with a service and a new playlist. A service without a playlist simply
		// receives the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkConsistency();
				// When the service holds a different object that matches the new list, the
				// service's current track is carried over. Its own index is used if it still
				// points at the service's current item, then a search by item, then by uri. A
				// result of -1 leaves the new list's index unchanged.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// A service playing an unrelated playlist is left untouched and does not
						// receive the new list.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state before being handed over.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses a single Toast, updating its text on each call; empty text shows nothing.
	 */
	private void showToast(String data) {
		if (data != null && data.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(data);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getSoundTypeName(int soundType) {
		String name;
		switch (soundType) {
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
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}

	/**
	 * Looks the time view up on first use; no view means the text is dropped.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);			
		}
	}

	void setTrackTitle(String titleText) {
		// statusText is stored even when no title view exists, so it is saved to the bundle and
		// compared with no_track by the receiver.
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);			
		}
	}

	/**
	 * Registers an empty playlist with the manager's path, load mode, shuffle mode and repeat OFF
	 * as the manager's current playlist, then starts EXPAND with the resource array ids and a
	 * request to save afterwards. The spinner stays until the receiver gets PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING.
	 */
	void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Radio100114_PlaylistManager.class);
    	Playlist attemptedPlaylist = new PlaylistExpander(this)
			.setPlaylistPath("Radio100114/radio_playlist_223351_137436_100114")
    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(getClass().getName())
			.build();
		if (attemptedPlaylist != null) {
			Radio100114_PlaylistManager.setCurrentPlaylist(attemptedPlaylist);
			// start the playlist manager to expand
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio100114_track_files);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio100114_track_titles);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio100114_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio100114_track_types);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",
					"Radio100114_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// show progress indefinitely
		    showProgress();			
		} else {
			// If no playlist could be built, a toast is shown and the list is redrawn with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		    updateListView(getListView());
		}
	}

	/**
	 * The local playlist wins, then the service's mode, then the mode saved by the audio service.
	 */
	PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				 playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = AudioService.getSavedPlaylistMode(this);
			}
		}
		return playlistMode;
	}

    /**
     * Saves the first visible row and its top pixel offset; row 12 scrolled 30 px up stores
     * listIndex 12 and listTop -30. The player state and current track are saved too when a
     * playlist exists.
     */
    private void saveListPosition() {
		// Save list scroll position
		int index = getListView().getFirstVisiblePosition();
		View top = getListView().getChildAt(0);
		int pixel = (top == null) ? 0 : top.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", pixel);
				if (playlist != null) {
	    			editor.putString("playerState", playlist.getPlayerState().name());				
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}				
				editor.commit();
			}
		}
	}

	/**
	 * True only with a connected service whose playlist matches this activity's; most control
	 * updates depend on it.
	 */
	boolean isPlayingOurPlaylist() {
		AudioService service = audioService;
		return (service != null && playlist != null && playlist.matches(service.getPlaylist()));
	}
	
	// true unless the telephony service reports that there is no phone
    private boolean isNonPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the share text. A loaded service gives its now playing text, skipped when it equals
     * no_track, followed by the current item's uri when that should show. Otherwise the local
     * current item is described by buildNowPlayingText. The fallback is the app title.
     */
    private Intent createShareIntent() {
		String nowPlaying = "";
		AudioService service = audioService;
		if (service != null && service.isLoaded()) {
			String streamTitle = service.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, streamTitle);
			}
			AudioItem audioItem = service.getCurrentItem();
			if (audioItem != null && audioItem.shouldShowUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying = nowPlaying + " ";
				}
				nowPlaying = nowPlaying + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = buildNowPlayingText(item);
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * Shows the spinner at once when the refresh item exists. Otherwise it records the request for
	 * onCreateOptionsMenu to honour later.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also cancels any spinner request still waiting for the menu.
	 */
	void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);	
		}
		startProgressWhenReady = false;
	}

	/**
	 * Zeroes the seek bar, found on first use, and shows "0:00".
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Cancels blinking and makes the time visible again, since blinking may have left it hidden;
	 * nothing happens before the time view is found.
	 */
	void stopBlinking() {
		if (positionTicker != null && timeCurrentView != null) {
			positionTicker.cancel();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (positionTicker != null) {
			positionTicker.start();
		}
	}

	/**
	 * Only for a service playing this list. It sets the title when the title view is not cached,
	 * shows the position or "0:00" when the position is -1 or nothing is loaded, starts the
	 * progress runnable a second later while playing, and matches the buttons to the playing
	 * state.
	 */
	void refreshNowPlaying() {
		AudioService service = audioService;
		if (service != null && isPlayingOurPlaylist()) {
			if (service.isLoaded()) {
				if (trackTitleView == null) {
		    		setTrackTitle(audioService.getNowPlayingText());		
				}
				int currentPosition = service.getCurrentPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (service.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(service.isPlaying());
		}
	}

	/**
	 * The playlist must be set on the manager before SAVE starts, since the intent carries only
	 * the file name.
	 */
	void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.action.SAVE", null,
				this, Radio100114_PlaylistManager.class);
		// start the playlist manager to save
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME",  
								"Radio100114_playlist.json");
		Radio100114_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
