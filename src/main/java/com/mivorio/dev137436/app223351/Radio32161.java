/*
 * Shows the radio playlist as a list with play, pause and stop controls and keeps it in step with
 * a bound AudioService and the Radio32161_PlaylistManager service. onCreate either asks the
 * manager to load or expand the saved playlist, when the track arrays are expandable, or builds
 * the playlist directly; the manager's answers reach PlaylistManagerReceiver, which installs the
 * playlist, syncs it to the service through syncServicePlaylist and refreshes the list. onStart
 * binds AudioService and registers three receivers that onStop unregisters; AudioServiceReceiver
 * turns playback broadcasts into button, time and title updates. Menu and button actions go to the
 * services as intents, and track info is gathered through dialogs whose state survives recreation
 * via onSaveInstanceState.
 */
package com.mivorio.dev137436.app223351;

import android.app.AlarmManager;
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

public class Radio32161 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Passed to the manager as the maximum age when loading: one day, 86,400,000 ms.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = AlarmManager.INTERVAL_DAY;

	private int lastRotation = -1; // set in onCreate
	/**
	 * Set by onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	
	private static boolean firstRun = true;
	
	int themeId = -1; // set in onCreate
    
	/**
	 * Offset added to list positions to get the matching playlist index.
	 */
	private int positionOffset;

	/**
	 * Chooses between loading through the manager and building the playlist directly in onCreate,
	 * and gates saving in onStop and reloading in onRestart; kept across recreation.
	 */
	private boolean playlistExpandable;	

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask32161 metadataTask;
	
	/**
	 * The playlist shown in the list; replaced by PlaylistManagerReceiver when the manager
	 * publishes one and may be null until then, which most handlers check.
	 */
	Playlist playlist;
	
	/**
	 * Cleared in onCreate; when set, updateListAdapter may start track 0 and then clears it.
	 */
	boolean needsPlaylistRefresh;
    
	private ImageView backgroundImage;

	private PlaylistManagerReceiver playlistReceiver;
	
	private SetRingtoneReceiver setRingtoneReceiver;
	
    /**
     * Reloaded from PodcastPreferences in each onStart.
     */
    private PlaybackType sourceType = PlaybackType.STREAM;

	/**
	 * Dialog ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_NO_PLAYER = 0;
	private static final int DIALOG_TRACK_INFO = 2;	
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
	/**
	 * Created once by showToast and reused, so each new mode message replaces the text of the same
	 * toast.
	 */
	private Toast toast = null;
    
    /**
     * Filled by fillTrackInfo and read by onPrepareDialog for DIALOG_TRACK_INFO; all of these are
     * saved and restored with the instance state.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched: set before DIALOG_GETTING_TRACK_INFO is shown, saved
     * across recreation, cleared by showTrackInfo or when an asset cannot be opened.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info task; onDestroy cancels it.
     */
    InfoTask runningTrackTask;
    int trackInfoScrollY;
    
    InfoTask titleFetchTask;
    
    private View trackInfoView;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable.
     */
    private boolean refreshNeeded;
    /**
     * A spinner requested before the refresh item existed; onCreateOptionsMenu shows it once the
     * item is there.
     */
    private boolean progressPending;
    private static ActionBarHelper2 titleProvider = new ActionBarHelper2();
    
    /**
     * Cleared in onStop after unbinding.
     */
    boolean serviceBound = false;
    /**
     * Stops onStart from binding again while an earlier bind request is outstanding; reset in
     * onStop together with serviceBound.
     */
    private boolean serviceBindRequested = false;
    
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheBound;    
    
    private AudioServiceReceiver audioServiceReceiver;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
 
    /**
     * Compared by isNewInfoHtml before a live item's metadata is fetched; saved under the
     * LastBad7Html key.
     */
    volatile String lastInfoHtml;
    
    /**
     * Feature flags gating the context-menu and options-menu entries: as set here, ringtone,
     * notification and alarm entries are off, item sharing is on and the share action is off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean infoEnabled = false;
    
    /**
     * Preference file shared by the playlist-mode and repeat-mode settings; the scroll position
     * goes to getPreferences instead.
     */
    private static final String PREFS_NAME = "com.mivorio.dev137436.app223351.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    
    /**
     * Connection objects passed to bindService and unbindService; unbinding needs the same
     * instance that was bound.
     */
    private ServiceConnection playbackConnection = new AudioServiceConnection32161(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection32161(this);
    
    /**
     * Created with the activity, so posted runnables run on the thread that constructed it.
     */
    private final Handler handler = new Handler();
    
    DelayedHider refreshHelper = new DelayedHider(new StatusTask(this));
    
	Runnable updateTimeRunnable = new ProgressTicker(this);
	
	/**
	 * Last text given to setTrackTitle; saved and restored so the title survives recreation.
	 */
	String statusText;
	
	/**
	 * Scroll state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	
	/**
	 * Builds the "listening to" line for one item: title, then an album/artist/year group in
	 * parentheses, then the URI when the item has a name. For example title "Song", album "A",
	 * artist "B" and empty year give "Song (A, B)". With no title the URI stands alone with no
	 * group or suffix, and with neither the result is an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text == null || text.length() <= 0) {
				text = item.getUri();
				if (text != null && text.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			} else {		
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					text += " (";
					if (hasAlbum) {
						text += album;
						if (hasArtist) {
							text += ", " + artist;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasArtist) {
						text += artist;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear){
						text += year;
					}
					text += ")";
				}
				// The URI follows the title and group, separated by one space.
				if (item.hasName()){
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
		}
		// Non-empty text is wrapped in the listening_to format; empty text is returned as "".
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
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

	/**
	 * Routes the control buttons and mode toggles; play, pause and stop do nothing while the
	 * service is not bound.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands this screen's playlist to the service, so playback starts
					// from its current index, or 0 with no playlist; player type 3 is the same
					// value onStart binds with.
					audioService.setPlaylist(playlist);
					audioService.resetPlayback();
					Intent playAction = new Intent(audioService.getPlayAction(), null, Radio32161.this, audioService.getClass());
					playAction.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", playlist != null ? playlist.getIndex() : 0);
					playAction.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
					startService(playAction);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseAction = new Intent(audioService.getPauseAction(), null, Radio32161.this, audioService.getClass());
					startService(pauseAction);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopAction = new Intent(audioService.getStopAction(), null, Radio32161.this, audioService.getClass());
					startService(stopAction);
				}
			} else if (id == R.id.prev) {
				// When the service holds another playlist or none, only the local selection moves
				// and the list redraws; no playback starts.
				if (isServicePlayingPlaylist()) {
					Intent prevAction = new Intent(audioService.getPrevAction(), null, Radio32161.this, audioService.getClass());
					startService(prevAction);
				} else {
                    if (playlist != null) {
                    	playlist.moveToPrevious();
                    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    	if (adapter != null) {
                    		adapter.notifyDataSetChanged();
                    	}
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                    	
                    }
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent nextAction = new Intent(audioService.getNextAction(), null, Radio32161.this, audioService.getClass());
					startService(nextAction);
				} else {
                    if (playlist != null) {
                    	playlist.advance(AdvanceReason.MANUAL);
                    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    	if (adapter != null) {
                    		adapter.notifyDataSetChanged();
                    	}
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                    	
                    }
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle flips between the two modes, judged by getPlaylistMode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the current
				// step from the saved preference rather than from the playlist; a stored name that
				// is not a RepeatMode constant makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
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
	 * Item ids are the list positions onCreateContextMenu stored; adding positionOffset turns them
	 * into playlist indexes, e.g. offset 0 and row 3 give index 3. The group id selects the
	 * action, and id -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		int itemId = item.getItemId();
		if (itemId != -1) {
			handled = true;
			
	        int adjustedPosition = positionOffset + itemId;
			
			switch (item.getGroupId()) {
			// Each sound group acts only while its flag is on, the same flag that decides whether
			// the entry is added.
			case 1:
				if (ringtoneEnabled) {
					//set ringtone
					setAsRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2:
				if (notificationSoundEnabled) {
					//set notification ringtone
					setAsRingtone(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3:
				if (alarmSoundEnabled) {
					//set alarm ringtone
					setAsRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:
				// Shares the item's now-playing text as plain text, or toasts when there is no
				// playlist or no item at that index.
				if (shareEnabled) {
	            	Intent shareIntent = null;
	            	if (playlist != null) {
	                	AudioItem audioItem = playlist.getItem(adjustedPosition);
	                	if (audioItem != null) {
	                		String text = buildNowPlayingText(audioItem);
	    	            	// An item with neither title nor URI is shared as "listening to" the
	    	            	// theme name.
	    	            	if (text.length() == 0) {
	    	            		text = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
	    	            	}
	    	    			shareIntent = new Intent(Intent.ACTION_SEND);
	    	    			shareIntent.setType("text/plain");
	    	    			shareIntent.putExtra(Intent.EXTRA_TEXT, text);		                			
	                	} else {
		                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		                	shareIntent = null;
	                	}
	            	} else {
	                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                	shareIntent = null;
	            	}
	            	if (shareIntent != null) {
	    				startActivity(shareIntent);
	            	}
				}
				break;
				
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					if (audioItem != null) {
						// Only stores the item; onPrepareDialog starts the fetch when the progress
						// dialog is shown.
						pendingTrackItem = audioItem;
						//show progress, parse asynchronously
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
				
			case 11: {
				//download and autoplay file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded; a bound cache service is
						// called directly, otherwise the same request goes to AudioCacheService as
						// a DOWNLOAD intent with AUTOPLAY true.
						if (audioItem.isCacheable() && !audioItem.getType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
			} break;
			
			case 12: {
				//download, but don't autoplay file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					if (audioItem != null) {
						// Same as the group above but with autoplay off.
						if (audioItem.isCacheable() && !audioItem.getType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
			} break;
			
			case 13: {
				//cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
			} break;
			
			// Groups 14 and 15 both start the track at the position.
			case 14: {
				playTrackAt(adjustedPosition);
			} break;
			
			case 15: {
				playTrackAt(adjustedPosition);
			} break;
			
			case 16: {
				//pause file
		    	if (audioService != null && playlist != null) {
		    		// Pause and stop act only when the row is the service's current track in the
		    		// same playlist; other rows are ignored.
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adjustedPosition)) {
						audioService.resetPlayback();
						audioService.setAutoPlay(false);
				    	Intent pauseAction = new Intent(audioService.getPauseAction(), null, Radio32161.this, audioService.getClass());
				    	startService(pauseAction);
		    		}
		    	}
			} break;
			
			case 17: {
				//stop file
		    	if (audioService != null && playlist != null) {
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adjustedPosition)) {
		    			audioService.resetPlayback();
		    			audioService.setAutoPlay(false);
				    	Intent stopAction = new Intent(audioService.getStopAction(), null, Radio32161.this, audioService.getClass());
				    	startService(stopAction);
		    		}
		    	}
			} break;
			
			case 18: {
				//mark file unplayed
		    	if (audioService != null && playlist != null) {
		        	boolean refresh = false;
		    		// For the service's current track, playback is also cleared before the saved
		    		// progress is set to 0; any other track only has its progress reset, which
		    		// needs the cache service.
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adjustedPosition)) {
		    			audioService.resetPlayback();
		    			audioService.setAutoPlay(false);
		    			audioService.clearPlayback();
		    			if (audioCacheService != null) {
		    				audioCacheService.setProgress(playlist.getUri(adjustedPosition), 0);
		    			}
		    			refresh = true;
		    		} else if (audioCacheService != null) {
		    			audioCacheService.setProgress(playlist.getUri(adjustedPosition), 0);		 
		    			refresh = true;
		    		}
		    		if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
		    		}
		    	}
			} break;
			
			case 19: {
				//delete downloaded file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);
					if (audioItem != null) {
						// Deletion uses the bound cache service when there is one, otherwise a
						// DELETE intent to AudioCacheService.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev137436.app223351.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);							
						}
					}
				}
			} break;
			
			default:
				// Unknown groups return the superclass result directly.
				return super.onContextItemSelected(item);
				
			}
			
        } else {
	        handled = super.onContextItemSelected(item);
        }
		return handled;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // Inflates the radio controls into the stub; -1 is View.NO_ID, so the inflated layout
        // keeps its own id.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);       
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(-1);
            View controls = musicControls.inflate();
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            } else {
	            TextView currentTrack = (TextView) controls.findViewById(R.id.track_title);
	            if (currentTrack != null) {
	            	try {
	            		// An unparsable colour string is ignored and the title keeps its default
	            		// colour.
	            		int textColor = ColorParser.parse("#bebebe");
	                	currentTrack.setTextColor(textColor);            		
	            	} catch (IllegalArgumentException e) {
	            		//ignore invalid color
	            	}
	            }
            }
        }
        
        // The button fields are still null here, so each create looks them up and attaches this
        // activity as their click listener.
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
        
        
        // Resolved only once; a theme id already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String navigateTo = titleProvider.getHeader(this, "list");
	    	ActionBarHelper.setup(actionBar, false, navigateTo);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
    		TextureSizeHelper.loadImage(backgroundImage, getResources(), R.drawable.radio32161_background_image);
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	// 0x7F333333 is dark grey at about half opacity laid over the background image.
        	backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Set when a track-info request was pending before recreation; together with
        // showingTrackInfo it makes the load below pass 0 instead of one day.
        boolean loadPlaylistStarted = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastInfoHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastInfoHtml;
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
            	loadPlaylistStarted = true;
            }
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            // Restores the title shown before recreation.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            
            // Spinner and refresh flags come back here, before the options menu is built.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        //check if already loading
        needsPlaylistRefresh = false;
        // With the manager idle, expandable track arrays are loaded through it and the list fills
        // when its broadcast arrives; otherwise the playlist is built here from the arrays and
        // shown at once.
        if (!Radio32161_PlaylistManager.isLoadingOrExpanding(this)) {
            //not already loading
	        //check if playlist can be expanded
	        playlistExpandable = Playlist.isExpandable(this, R.array.Radio32161_track_types, R.array.Radio32161_track_files);
	        if (playlistExpandable) {
	            //expandable - load the saved playlist, or expand it if too old
	            long maxAgeMillisecs = PLAYLIST_MAX_AGE_MILLISECS;
	            // A pending info dialog or info request passes 0 as the maximum age instead of one
	            // day.
	            if (showingTrackInfo || loadPlaylistStarted) {
	            	maxAgeMillisecs = 0;
	            }
	            refreshNeeded = true;
	            loadPlaylist(maxAgeMillisecs);
	        } else {
	            //not expandable - load directly
	        	playlist = new PlaylistExpander(this).
	        		setFilename("Radio32161/radio_playlist_223351_137436_32161").
	        		setSource(this, R.array.Radio32161_track_files, R.array.Radio32161_track_titles, R.array.Radio32161_track_descriptions, R.array.Radio32161_track_types).
	        		setLoadMode(PlaylistLoadMode.AUTOMATIC).
	        		setMode(getPlaylistMode()).
	        		setRepeat(RepeatMode.OFF).
	        		setOwner(getClass().getName()).
	        		build();
	            updateListAdapter(listView);
	        }
        } else {
	        //already loading
        	if (savedInstanceState == null) {
		        //check if playlist can be expanded
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio32161_track_types, R.array.Radio32161_track_files);
        		refreshNeeded = playlistExpandable;
        	}
    		// Shows the spinner again if an expansion is still running, deferred until the menu
    		// exists.
    		if (Radio32161_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
        }
        
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
   
        ActivityTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ActivityUtil.setup(this);
        
        final WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        final Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay != null) {
        	// Remembers the display rotation at creation time.
        	lastRotation = defaultDisplay.getRotation();
        }
    }

	/**
	 * Menu items carry the row position as their id, not the playlist index; onContextItemSelected
	 * adds positionOffset again. Entries are added only for rows that map to a playlist index, the
	 * track-info entry only when the item exists, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int adjustedPosition = info.position + positionOffset;
        if (playlist != null && playlist.hasIndex(adjustedPosition)) {
        	AudioItem item = playlist.getItem(adjustedPosition);
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);        		
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
            if (ringtoneEnabled && hasTelephony()) {
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            
            if (notificationSoundEnabled) {
	    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            
            if (alarmSoundEnabled) {
	    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareEnabled) {
	    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NO_PLAYER:
			dialog = DialogFactory.create(this);
			break;
			
		// Inflates the info layout once and keeps it in trackInfoView, which onPrepareDialog fills
		// and onSaveInstanceState reads its scroll offset from.
		case DIALOG_TRACK_INFO: {
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClickFlagReset(this))
			.setOnCancelListener(new CancelFlagReset(this))
			.create();
			dialog = alertDialog;
		} break;
		
		// Indeterminate because the fetch started in onPrepareDialog reports no progress.
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(Radio32161.this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener(this));
			dialog = progressDialog;
		} break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// With sharing on, the action provider gets an intent built from the current track;
		// otherwise the share item is removed.
		if (shareMenuEnabled) {
	        MenuItem share = menu.findItem(R.id.share);
	        if (share != null) {
	        	ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
	        	if (provider != null) {
	        		provider.setShareHistoryFileName("share_history.xml");
	    			provider.setShareIntent(buildShareIntent());
			}
	        }
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when a refresh is possible; a spinner requested before the
		// menu existed is shown now.
		if (refreshNeeded) {
			MenuItem refresh = menu.findItem(R.id.refresh);
			refreshMenuItem = refresh;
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
	 * Cancels the info task and drops references to the service, the pending item and the
	 * background drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
        AudioService service = audioService;
        if (runningTrackTask != null) {
        	runningTrackTask.cancel(true);
        	runningTrackTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the row to a playlist index; negative results are ignored.
        int adjustedPosition = position + positionOffset;
		if (adjustedPosition >= 0) {
			playTrackAt(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
		    	Intent stopAction = new Intent(audioService.getStopAction(), null, Radio32161.this, audioService.getClass());
		    	startService(stopAction);			
			}
			handled = true;
			break;
			
		// Saves the scroll position and playback state before asking the manager to expand the
		// playlist again.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;

		// Shuffle items return false after acting, so they also pass through ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		// Repeat items act only when a playlist exists; otherwise they fall through to the
		// helpers.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
			
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Unhandled items go first to ActionBarHelper, then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the scroll position and playback state each time the screen leaves the foreground.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Each optional section is shown only for a non-empty value and hidden otherwise; the
		// title falls back to track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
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
				} else {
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
				} else {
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
				} else {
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
				} else {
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
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted to the scroll view's queue rather than run at once.
							scroller.post(new ScrollToPosition(this, scroller));
						}
					}
				} else {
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
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Live items fetch metadata from their URI unless it equals lastInfoHtml, in which
			// case they are shown with the empty stream info; other items are parsed as an asset
			// or a file.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getType().isLive()) {
					//get info from url				
					final String url = item.getUri();
					if (isNewInfoHtml(url)) {
				    	pendingTrackItem = item;
						AudioItemCallback callback = new AudioItemCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						runningTrackTask = task;
						task.execute(url);
					} else {
						StreamInfo streamInfo = StreamInfo.getEmpty();
						showTrackInfo(item, streamInfo);
					}
				} else {
					//parse on threadpool
					pendingTrackItem = item;
					TrackInfoCallback32161 callback = new TrackInfoCallback32161(this, item);
					if (item.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						runningTrackTask = task;
            			try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder, e.g. folder
							// "music" and URI "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(filename);
							task.execute(assetFileDescriptor);
						} catch (IOException e) {
							// On a failed open the request is cleared and TrackInfoUpdater is
							// posted so the dialog is not left waiting on a task that never ran.
							e.printStackTrace();
							runningTrackTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								Runnable updater = new TrackInfoUpdater(this, item);
								handler.post(updater);
							}
						}
					} else {
						FileMetadataTask task = new FileMetadataTask(callback);
						runningTrackTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				//could not get info from item
				if (handler != null) {
					Runnable errorToast = new TrackInfoErrorToast(this);
					handler.post(errorToast);			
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
		
        // Only expandable playlists are refreshed on restart: EXPANDED asks for a new expansion,
        // SAVED reloads with the one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
			ActivityTracker.onRestart();
            PlaylistStatus status = Radio32161_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
            	//playlist saved - load it, or refresh it if older than PLAYLIST_MAX_AGE_MILLISECS
    	        loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when it is applied to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then dropped, so later resumes keep the user's scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
        ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also stored in the field, so a later onResume without recreation reapplies it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastInfoHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info scroll offset is captured only while the dialog shows; otherwise no value is
		// written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {		
		super.onStart();
		ActivityTracker.onStart(this);
		
		ActionBarHelper.applyBarTheme(getSupportActionBar(), themeId);
		
    	sourceType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Binds only once per start: serviceBindRequested blocks a second request until onStop
        // resets it.
        if (!serviceBound && !serviceBindRequested) {
        	serviceBindRequested = true;
        	Intent playbackIntent = new Intent("com.mivorio.dev137436.app223351.audio.action.START", null, Radio32161.this, AudioService.class);
        	playbackIntent.putExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 3);
            bindService(playbackIntent, playbackConnection, BIND_AUTO_CREATE);        	
        }
        
        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // clears the field, so a start without a stop does not register twice.
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev137436.app223351.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }        	
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }        	
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        	
        // Refreshes title, time and buttons from the service if it is already bound.
        updateNowPlayingUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves only when the manager is neither saving nor expanding, so it does not overlap work
		// already under way.
		if (playlistExpandable && !Radio32161_PlaylistManager.isSavingOrExpanding(this)) {
	        savePlaylist();
		}
        if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }
		// Unbinds only a completed bind; both flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(playbackConnection);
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped and looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        // Stops the spinner and clears progressPending as the screen goes away.
        hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {	
	}
	
	/**
	 * Reports telephony unless the phone type is PHONE_TYPE_NONE; with no TelephonyManager it is
	 * assumed present.
	 */
	private boolean hasTelephony() {
		boolean result;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Builds the share text from the service's current track when it has one, otherwise from the
	 * playlist's current item; with neither, or only the no_track title, the text is "listening
	 * to" the theme name.
	 */
	private Intent buildShareIntent() {
		String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
        	String trackName = audioService.getTrackTitle();
        	if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
        		text += getString(R.string.listening_to, trackName);
        	}
        	AudioItem audioItem = audioService.getCurrentItem();
        	// A named item adds its URI after the title, separated by a space.
        	if (audioItem != null && audioItem.hasName()) {
        		if (text.length() > 0) {
        			text += " ";
        		}
        		text += audioItem.getUri();
        	}
        } else {
        	if (playlist != null && playlist.getIndex() != -1) {
        		text += buildNowPlayingText(playlist.getCurrentItem());
        	}
        }
        if (text.length() == 0) {
        	text = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
        }
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}
    
	/**
	 * Pause is shown only while playing and the service holds this playlist; every other case
	 * shows play. Missing buttons are looked up lazily and the stop button is untouched.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingPlaylist = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * False for null, so a null URL is never fetched.
	 */
	boolean isNewInfoHtml(String html) {
		return html != null && !html.equals(lastInfoHtml);
	}

	/**
	 * True only when the cache service is bound and a file exists at its cache path for the URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Returns OFF regardless of the saved repeat preference, which only the repeat toggle in
	 * onClick reads.
	 */
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Starts the track at the given index: selects it locally, hands the playlist to the service
	 * with autoplay off and sends a play intent with TRACK_INDEX. The list adapter must already be
	 * set, as the item is read from it.
	 */
	void playTrackAt(int adjustedPosition) {
    	if (playlist != null) {
    		playlist.setIndex(adjustedPosition);
    	}
    	AudioItem audioItem = (AudioItem) getListAdapter().getItem(adjustedPosition);
    	if (audioItem != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.resetPlayback();
			audioService.setAutoPlay(false);
		    Intent playAction = new Intent(audioService.getPlayAction(), null, Radio32161.this, audioService.getClass());
		    playAction.putExtra("com.mivorio.dev137436.app223351.extra.TRACK_INDEX", adjustedPosition);
		    startService(playAction);
			// Clearing the cached view makes updateNowPlayingUi write the title again, since it
			// sets the title only when the view is unresolved.
			trackTitleView = null;
			// Binds with the play intent when not yet bound; when bound, the UI is updated at
			// once.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(playAction, playbackConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * Stores the first visible row and its top offset, e.g. row 12 scrolled 30 px up saves
	 * listIndex 12 and listTop -30; updateListAdapter restores them with setSelectionFromTop.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", listIndex);
    			editor.putInt("listTop", top);
    			// Player state and current index are saved only when a playlist exists.
    			if (playlist != null) {
        			editor.putString("playerState", playlist.getState().name());
        			editor.putInt("currentTrack", playlist.getIndex());    				
    			}
    			editor.commit();
    		}
    	}
	}
	
	/**
	 * Takes the mode from the playlist, then the bound service, then the service's saved setting.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = AudioService.getSavedPlaylistMode(this);
			}
		}
		return result;
	}
	
	/**
	 * True when the service holds the same playlist, whatever its playback state.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Needs the time view to be resolved already; before setTimeText has found it, nothing is
	 * shown.
	 */
	void showTimeDisplay() {
		if (refreshHelper != null && timeCurrentView != null) {
			refreshHelper.show();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides through the helper only; the time view's visibility is left as it is.
	 */
	void hideTimeDisplay() {
		if (refreshHelper != null) {
			refreshHelper.hide();
		}
	}

	/**
	 * Looks up the seek bar lazily and puts it and the time label back to zero.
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
	 * Updates only when the service holds this playlist. A position of -1 shows "0:00", and while
	 * progress is active the ticker is posted to run after 1000 ms.
	 */
	final void updateNowPlayingUi() {
		if (audioService != null) {
			if (isServicePlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
			    		setTrackTitle(audioService.getTrackTitle());
					}
		    		int position = audioService.getPosition();
		    		if (position != -1) {
		    			setTimeText(TimeFormatter.format(position));
		    		} else {
			    		setTimeText("0:00");
		    		}
		    		if (audioService.isProgressActive() && timeCurrentView != null) {
		    			timeCurrentView.postDelayed(updateTimeRunnable, 1000);
		    		}
				} else {
					setTimeText("0:00");
				}

				// Buttons follow whether progress is active, not the service state.
				updatePlayPauseButtons(audioService.isProgressActive());
			}
		}
	}

	/**
	 * Clears the running track info request and posts the result to the UI thread.
	 */
	void showTrackInfo(AudioItem item, StreamInfo streamInfo) {
		runningTrackTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new TrackInfoDisplayer(this, item, streamInfo));
		}
	}

	/**
	 * A non-empty stream info adds the song under the item title, e.g. "Station", a blank line,
	 * then "Tune", and builds five lines: online or offline (non-zero server status means online),
	 * current and unique listeners, peak, maximum and bitrate. The empty sentinel is compared by
	 * reference. Artist, album and year are always cleared, so the dialog hides those sections.
	 */
	void fillTrackInfo(AudioItem item, StreamInfo streamInfo) {
		if (streamInfo != null && streamInfo != StreamInfo.getEmpty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getServerStatus() != 0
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
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Hands the new playlist to the service, keeping the service's current track selected when possible.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.debugLog();
				// A service playlist that isSameAs this activity's playlist keeps its index;
				// otherwise a different playlist returns early without handing anything to the
				// service.
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int newIndex = servicePlaylist.getIndex();
					// Keeps the service's index if it still points at the service's current item;
					// otherwise looks the item up in the new playlist, first as an item and then
					// by URI, e.g. current item found at 2 gives index 2.
					if (newIndex == -1 || !AudioItem.sameItem(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							newIndex = newPlaylist.indexOf(currentItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own index.
					if (newPlaylist.hasIndex(newIndex)) {
						newPlaylist.setIndex(newIndex);
					}
				}
				// Copies the service's playback state so the new list shows the same state.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.resetPlayback();
		}
	}

	/**
	 * Asks the manager for the saved playlist with the given age limit; its answer is handled by
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.action.LOAD", null, this, Radio32161_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio32161_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
	
	/**
	 * Publishes a template playlist to the manager, with the same filename, mode and owner as the
	 * one onCreate builds but without source arrays, then sends EXPAND with the array resource ids
	 * and SAVE_AFTER_EXPANDING. A null template shows a toast and reshows the current list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio32161_PlaylistManager.class);
		Playlist savePlaylist = new PlaylistExpander(this).
			setFilename("Radio32161/radio_playlist_223351_137436_32161").
			setLoadMode(PlaylistLoadMode.AUTOMATIC).setMode(getPlaylistMode()).
			setRepeat(RepeatMode.OFF).
			setOwner(getClass().getName()).build();
		if (savePlaylist != null) {
        	Radio32161_PlaylistManager.setCurrentPlaylist(savePlaylist);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILES_RES_ID", R.array.Radio32161_track_files);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio32161_track_titles);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio32161_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio32161_track_types);
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio32161_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();			
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}			
	}

	/**
	 * Publishes the current playlist, which may be null, and asks the manager to save it.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.action.SAVE", null, this, Radio32161_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.FILENAME", "Radio32161_playlist.json");
		Radio32161_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    /**
     * Before the menu exists the request is kept in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;    		
    	} else {
    		progressPending = true;
    	}
    }

	/**
	 * Clears the pending request even when the menu item is absent.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
	    }
		progressPending = false;    		
	}    
	
	/**
	 * Requires mounted external storage, a playlist, a valid index and a non-live item. A ringtone
	 * also requires telephony, notification and alarm sounds do not; the item, folder and type go
	 * to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int type) {
		final String state;
		state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
	        	AudioItem audioItem = playlist.hasIndex(position) ? playlist.getItem(position) : null;
	        	if (audioItem != null) {
	        		if (audioItem.getType().isLive()) {
		                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	        		} else {
						boolean hasTelephony = hasTelephony();
						boolean ringtoneTypeSet = type == RingtoneManager.TYPE_RINGTONE;
						if (hasTelephony || !ringtoneTypeSet) {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_ITEM", audioItem);
							ringtoneIntent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_TYPE", type);
							startService(ringtoneIntent);
						} else {
			                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();	
						}
	        		}
	        	} else {
	                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	        		
	        	}
			} else {
		        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			//no external storage
	        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws.
	 */
	private String getRingtoneTypeName(int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * saved scroll, defaulting to the top. With needsPlaylistRefresh set, track 0 starts when the
	 * service is playing, or when it is active on another playlist, since && binds tighter than
	 * ||.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(Radio32161.this, playlist, R.layout.audio_list_row_radio32161));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}

			//restore saved state, if any
	    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    	if (settings != null) {
	    		int savedIndex = settings.getInt("listIndex", 0);
	    		int savedTop = settings.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(savedIndex, savedTop);
	    	}
	    	if (this.needsPlaylistRefresh && this.playlist != null && audioService != null) {
	        	boolean samePlaylist = this.playlist.isSamePlaylist(audioService.getPlaylist());
	    		if (audioService.isPlaying() || audioService.isActive() && !samePlaylist) {
	    	    	playTrackAt(0);
	        	}
	    		this.needsPlaylistRefresh = false;
	    	}
	        
		}
	}

	/**
	 * statusText is stored even when the view is missing, so the title still reaches the saved
	 * state.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Looks up the time view lazily; before it exists the text is dropped.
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
	 * Applies the mode to the local and service playlists and saves it; a null or empty message
	 * shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setMode(mode);
		}
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		showToast(toastMessage);
	}
	
	/**
	 * Applies the mode to the service and the local playlist, saves it for the toggle's next step,
	 * then shows the optional message.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeat(mode);
		}
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		showToast(toastMessage);
	}

	/**
	 * Null or empty messages are skipped; otherwise the single toast is created once and its text
	 * replaced.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio32161.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}			
		}
	}
}
