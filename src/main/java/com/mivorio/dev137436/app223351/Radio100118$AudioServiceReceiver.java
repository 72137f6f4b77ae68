/*
 * Turns AudioService broadcasts into updates of a Radio100118 screen's controls: play and pause
 * buttons, seek bar, time text and track title. Radio100118 creates it with itself in onStart,
 * registers it for the five action names it tests, and unregisters it in onStop. Every broadcast
 * is ignored unless the service is playing the activity's own playlist, so one list's controls
 * never show another list's playback. The receiver writes straight into the activity's
 * package-private fields, which the activity also updates from refreshNowPlaying.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio100118$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields are updated; fixed at construction, so one receiver instance
     * serves one activity.
     */
    final Radio100118 activity;

    public Radio100118$AudioServiceReceiver(final Radio100118 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio100118 thisActivity = activity;

        String action = intent.getAction();

        // isPlayingThisPlaylist is false when either the service or the playlist is null, so a
        // broadcast arriving before the service is connected is dropped.
        if (thisActivity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent
                        .getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
                int playerType = intent.getIntExtra(
                        "com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws NullPointerException for a missing extra and
                // IllegalArgumentException for an unknown name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                // States with no case here skip the control updates but still reach the adapter
                // refresh below.
                switch (state) {
                    case Stopped:
                        // The seek bar field is cleared in the activity's onStop, so it is looked
                        // up again here before being reset to zero.
                        if (thisActivity.seekBar == null) {
                            thisActivity.seekBar = (SeekBar) thisActivity
                                    .findViewById(R.id.seekbar);
                        }
                        if (thisActivity.seekBar != null) {
                            thisActivity.seekBar.setProgress(0);
                        }
                        thisActivity.setTimeText("0:00");
                        thisActivity.updatePlayPauseButtons(false);
                        // progressTicker blinks the time display while paused; stopping it and
                        // then forcing the view visible keeps the time from being left hidden
                        // mid-blink.
                        if (thisActivity.progressTicker != null
                                && thisActivity.timeCurrentView != null) {
                            thisActivity.progressTicker.stop();
                            thisActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it shows something other than the
                        // no_track string; for example "Listening to Jazz FM" becomes empty, while
                        // no_track is left in place.
                        if (thisActivity.statusText != null
                                && !thisActivity.statusText
                                        .equals(thisActivity
                                                .getString(R.string.no_track))) {
                            thisActivity.setTrackTitle("");
                        }
                        break;
                    // Preparing shows the service's now-playing text and the pause button at once,
                    // before any position broadcast, and resets the time and seek bar to zero.
                    case Preparing:
                        if (thisActivity.audioService != null) {
                            thisActivity
                                    .setTrackTitle(thisActivity.audioService
                                            .getNowPlayingText());
                        }
                        thisActivity.updatePlayPauseButtons(true);
                        if (thisActivity.progressTicker != null
                                && thisActivity.timeCurrentView != null) {
                            thisActivity.progressTicker.stop();
                            thisActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (thisActivity.seekBar != null) {
                            thisActivity.seekBar.setProgress(0);
                        }
                        thisActivity.setTimeText("0:00");
                        break;
                    // Paused starts the blinking time display; Stopped, Preparing and Playing stop
                    // it.
                    case Paused:
                        thisActivity.updatePlayPauseButtons(false);
                        if (thisActivity.progressTicker != null) {
                            thisActivity.progressTicker.start();
                        }
                        break;
                    // refreshNowPlaying updates the time and, while the service reports playing,
                    // schedules positionUpdater one second later.
                    case Playing:
                        activity.refreshNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (thisActivity.progressTicker != null
                                && thisActivity.timeCurrentView != null) {
                            thisActivity.progressTicker.stop();
                            thisActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // List rows reflect the playback state, so they are redrawn after every state
                // change.
                BaseAdapter adapter = (BaseAdapter) thisActivity
                        .getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent; without a seek bar only the time
                // text is updated.
                if (thisActivity.seekBar != null) {
                    int seekPos = intent.getIntExtra(
                            "com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                    thisActivity.seekBar.setProgress(seekPos);
                    thisActivity.setTimeText(TimeFormatter.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra(
                            "com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                    thisActivity.setTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String npText = intent
                        .getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. Non-empty text is blanked when the service
                // is stopped and the title shows something else: with a stopped service and title
                // "Old", new text "Song A" gives an empty title.
                if (npText == null || npText.length() == 0) {
                    npText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                        .getString(R.string.no_track))) {
                            npText = "";
                        }
                    }
                }
                thisActivity.setTrackTitle(npText);
            } else if ("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action)) {
                // A missing error message leaves the current title unchanged.
                String errorText = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    thisActivity.setTrackTitle(errorText);
                }
            }
        }
    }
}
