/*
 * Mirrors AudioService broadcasts in the Radio100113 activity's player controls, reading and
 * writing its package-private fields directly. Nothing happens unless the activity's playlist has
 * the same source as the service's playlist. State changes switch the play and pause buttons, time
 * label and seek bar, then redraw the list rows. Position, now-playing text and error broadcasts
 * update the seek bar, the time label or the title line.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio100113$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio100113 radio;

	public Radio100113$AudioServiceReceiver(Radio100113 receivor)
	{
		this.radio = receivor;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (radio.isPlayingFromPlaylist())
		{
			if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);
				// valueOf needs the exact name of a PlaybackState constant, so a missing or
				// unknown STATE extra throws.
				PlaybackState playbackState = PlaybackState.valueOf(stateName);

				switch (playbackState)
				{
					case Preparing:
						AudioService service = radio.audioService;
						if (service != null)
						{
							radio.setTrackTitle(service.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.showTimeView();

						if (radio.seekBar != null)
						{
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;

					case Stopped:
						radio.resetProgress();
						radio.updatePlayPauseButtons(false);
						radio.showTimeView();

						// if stopped return to "ready to play" message unless something more important already there
						if ((radio.statusText == null) || radio.statusText.equals(radio.getString(R.string.no_track)))
						{
							// keep message
						}
						else
						{
							// Reached only when the title line holds something other than the
							// no_track text, such as a track name or an error message. That text
							// is cleared, while null or the no_track text stays.
							radio.setTrackTitle("");
						}						
						break;

					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.showTimeView();
						break;

					case Paused:
						radio.updatePlayPauseButtons(false);
						// The label stays up for now. The activity's DelayedHider hides it later
						// unless showTimeView cancels that when playback resumes.
						radio.hideTimeViewLater();
						break;

					default:
						break;
				}
				
				// refresh the list rows
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action))
			{
				// seekBar is only set once resetProgress has looked it up, and onStop clears it.
				// Without it, just the time label moves.
				if (radio.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
				else
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no_track string. While the service is stopped,
				// a title line holding anything else, such as an error, is blanked rather than
				// overwritten by the track name.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
				{
					nowPlayingText = radio.getString(R.string.no_track);
				}
				else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped))
				{
					if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
					{
						nowPlayingText = "";
					}
				}
				radio.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
