/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio32163 screen,
 * and ignores every broadcast unless the activity's playlist has the same source as the service's.
 * STATE_CHANGED parses a PlaybackState name and adjusts buttons, progress, seek bar and title,
 * then redraws the list. POSITION_CHANGED moves the seek bar and time text,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. All work goes
 * through the activity's package-private fields and methods, so the receiver must be built with
 * the activity it updates.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio32163$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service reference are updated; it is set once in the constructor
     * and never replaced.
     */
    final Radio32163 radio;

    public Radio32163$AudioServiceReceiver(Radio32163 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (radio.isPlaylistActive()) {
            if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action))
            {
                String stateStr = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);
                // A missing state extra ends handling here, so neither the buttons nor the list
                // are refreshed.
                if (stateStr == null) {
                    return;
                }
                PlaybackState state;
                // valueOf throws IllegalArgumentException for a name that matches no constant; the
                // broadcast is then dropped instead of escaping from onReceive.
                try {
                    state = PlaybackState.valueOf(stateStr);
                }
                catch (IllegalArgumentException e) {
                    return;
                }
                switch (state)
                {
                    // Preparing is shown as playing and restarts the seek bar and clock at zero
                    // before the track reports any position.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getTrackTitle());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.showProgress();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        radio.resetPosition();
                        radio.updatePlayPauseButtons(false);
                        radio.showProgress();
                        // The title is cleared only when it holds something other than the
                        // no_track text, so that text stays in place after a stop.
                        if (radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            radio.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Radio32163.isSeekEnabled();
                        Radio32163.isTimeDisplayEnabled();
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        radio.showProgress();
                        break;
                    }
                    // Paused shows the play button and hides the progress display.
                    case Paused: {
                        radio.updatePlayPauseButtons(false);
                        radio.hideProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Runs after every recognised state, so the rows are rebuilt against the new
                // playback state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar only the time text moves. A missing SEEK_POSITION extra reads
                // as 0.
                if (radio.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    Radio32163.isTimeDisplayEnabled();
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio32163.isNowPlayingTextEnabled();
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
                // An absent or empty text falls back to no_track. Otherwise, if the service has
                // stopped and the title is not already no_track, the title is cleared instead of
                // showing the broadcast text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                }
                else if (radio.audioService != null
                        && radio.audioService.getPlaybackState() == PlaybackState.Stopped
                        && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                radio.setTrackTitle(nowPlayingText);
            }
            else if (!"com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
