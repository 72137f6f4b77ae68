/*
 * Mirrors playback broadcasts from the audio service onto the Radio32161 screen: the play and
 * pause buttons, the time label and seek bar, and the track title line. It acts only while the
 * service holds the same playlist the activity shows (isServicePlayingPlaylist), so broadcasts
 * about any other playlist are dropped. Only state changes set refresh, which ends with
 * notifyDataSetChanged so the list rows redraw; position, title and error broadcasts touch only
 * the control views. The receiver is registered in the activity's onStart and unregistered in its
 * onStop.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

class AudioServiceReceiver extends BroadcastReceiver {
	final Radio32161 activity;
	
	public AudioServiceReceiver(Radio32161 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean refresh = false;
        // Every branch below is skipped unless the service's playlist is the activity's playlist;
        // refresh then stays false and nothing is redrawn.
        if (activity.isServicePlayingPlaylist()) {
	        if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action)) {
	        	String stateName = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
	        	int playerType = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);
	        	// The STATE extra must hold the exact name of a PlaybackState constant, because
	        	// valueOf throws on a missing or unknown name.
	        	PlaybackState state = PlaybackState.valueOf(stateName);
	        	switch (state) {
	        	// Preparing marks the start of a track: show the service's title when bound, show
	        	// the pause button, and reset the seek bar and time text to zero.
	        	case Preparing:
	        		if (activity.audioService != null) {
		        		activity.setTrackTitle(activity.audioService.getTrackTitle());
	        		}
		        	activity.updatePlayPauseButtons(true);
		        	activity.showTimeDisplay();
	        		if (activity.seekBar != null) {
	        			activity.seekBar.setProgress(0);
	        		}
	        		activity.setTimeText("0:00");
	        		break;
	        		
				// A stopped player blanks the title line but keeps the no_track placeholder if
				// that is what it already shows.
				case Stopped:
					activity.resetProgress();
	        		activity.updatePlayPauseButtons(false);
	        		activity.showTimeDisplay();
	        		if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		        		activity.setTrackTitle("");
	        		}
	        		break;
	        		
	        	case Playing: {
	        		activity.updateNowPlayingUi();
		        	activity.updatePlayPauseButtons(true);
		        	activity.showTimeDisplay();
        		} break;
	        		
	        	// Paused is the only state that hides the time display; Preparing, Stopped and
	        	// Playing all show it.
	        	case Paused:
	        		activity.updatePlayPauseButtons(false);
	        		activity.hideTimeDisplay();
	        		break;
	        		
	        	default:
	        		break;
	        	}
	        	// Set for every state, including the ones the switch ignores, so any state change
	        	// redraws the list.
	        	refresh = true;
	        	
	        } else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action)) {
	        	// When the seek bar has not been found yet, only the time label follows the
	        	// position.
	        	if (activity.seekBar != null) {
		        	int position = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
		        	activity.seekBar.setProgress(position);
		        	activity.setTimeText(TimeFormatter.format(position));
	        	} else {
		        	int position = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
		        	activity.setTimeText(TimeFormatter.format(position));
	        	}
				
	        } else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	String text = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
	        	String message;
	        	// Missing or empty text falls back to no_track; otherwise, if the service is
	        	// stopped and a real title is still shown, the new text is replaced by an empty
	        	// string.
	        	if (text == null || text.length() == 0) {
	        		text = activity.getString(R.string.no_track);
	        	} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	        		text = "";
	        	}
	        	message = text;
	        	activity.setTrackTitle(message);
	        	
	        } else if ("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)) {
	        	// track changes need no handling here
	        } else if ("com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action)) {
	        	String message = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
	        	// Only a non-null error message replaces the title; a missing extra leaves it as
	        	// it was.
	        	if (message != null) {
		        	activity.setTrackTitle(message);
	        	}
	        }
        }
        // Reached only with refresh set by a state change; the adapter may still be null before
        // the playlist is installed.
        if (refresh) {
	        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	        if (adapter != null) {
	        	adapter.notifyDataSetChanged();
	        }
        }
	}
	
}
