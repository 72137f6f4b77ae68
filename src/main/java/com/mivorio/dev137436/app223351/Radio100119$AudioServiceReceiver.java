/*
 * Mirrors audio service broadcasts onto the Radio100119 screen it was built with. STATE_CHANGED
 * updates the title, play and pause buttons, time blinking and seek bar, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and
 * ERROR shows its message as the title. The activity registers it in onStart and unregisters it in
 * onStop, and it drops every broadcast unless the service is playing the activity's own playlist.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio100119$AudioServiceReceiver extends BroadcastReceiver {

	final Radio100119 activity;

	public Radio100119$AudioServiceReceiver(final Radio100119 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		final Radio100119 activity = this.activity;
		// Checked before the action is read, so even an ERROR broadcast is ignored while the
		// service is unbound or holds another playlist.
		if (!activity.isPlayingPlaylist()) {
			return;
		}

		if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action)) {
			final String stateString = intent
					.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
			final int newType = intent.getIntExtra(
					"com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);

			// PlaybackState.valueOf throws NullPointerException if the STATE extra is missing and
			// IllegalArgumentException for a name that is not a constant.
			final PlaybackState state = PlaybackState.valueOf(stateString);
			switch (state) {
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeText("0:00");
				break;
			case Stopped:
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.stopTimeBlink();
				// On stop the title is cleared unless it already shows the no_track text, which is
				// left in place.
				if ((activity.statusText != null)
						&& (!activity.statusText.equals(activity
								.getString(R.string.no_track)))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				Radio100119.isArtworkEnabled();
				Radio100119.isSeekBarEnabled();
				activity.refreshNowPlaying();
				activity.updatePlayPauseButtons(true);
				activity.stopTimeBlink();
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startTimeBlink();
				break;
			default:
				break;
			}

			final BaseAdapter listAdapter = (BaseAdapter) activity
					.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action)) {
			// The time text is set in both branches; only moving the seek bar depends on the bar
			// having been looked up, since onStop clears that field.
			if (activity.seekBar != null) {
				final int seekPos = intent.getIntExtra(
						"com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPos);

				final String time = TimeFormatter.format(seekPos);
				activity.setTimeText(time);
			} else {
				Radio100119.isSeekBarEnabled();
				final int seekPos = intent.getIntExtra(
						"com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
				final String time = TimeFormatter.format(seekPos);
				activity.setTimeText(time);
			}
		} else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			Radio100119.isNowPlayingEnabled();
			String text = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
			// Missing or empty text becomes no_track; real text is blanked instead while the
			// service is stopped and the title is not already no_track.
			if ((text != null) && (text.length() != 0)) {
				if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlaybackState.Stopped)
						&& (activity.statusText != null)
						&& (!activity.statusText.equals(activity
								.getString(R.string.no_track)))) {
					text = "";
				}
			} else {
				text = activity.getString(R.string.no_track);
			}
			activity.setTrackTitle(text);
		} else if (!"com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)
				&& "com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action)) {
			final String errorMessage = intent
					.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
