/*
 * Relays playback-service broadcasts to the radio activity's UI. onReceive reads the action and
 * acts only while the activity's playlist is the one the service holds, so broadcasts about
 * another playlist's playback are ignored. State changes switch the play/pause buttons and the
 * time display and its hider, then redraw the list. Position updates move the seek bar and the
 * time text. Now-playing and error broadcasts rewrite the title through setTrackTitle, which also
 * updates the activity's statusText that later checks compare with the no_track string.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio100122$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and methods every branch reads and updates; it is fixed by the
     * constructor.
     */
    final Radio100122 activity;

    public Radio100122$AudioServiceReceiver(Radio100122 account) {
        super();
        activity = account;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is dropped unless isPlayingPlaylist is true, which needs a bound service
        // and a playlist that matches the service's playlist.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
                int playerChanged = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlaybackState constant. An unknown
                // name makes valueOf throw IllegalArgumentException, and a missing extra makes it
                // throw NullPointerException.
                PlaybackState st = PlaybackState.valueOf(state);
                switch (st) {
                // A track is starting: show its title and the pause button, keep the time visible,
                // and zero the seek bar and the time text.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeHider();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;

                // Paused shows the play button and starts the delayed hider on the time text.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeHider();
                    break;

                case Playing:
                    activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeHider();
                    break;

                // Stopped clears the title only when it is not already the no_track message, so
                // that message stays on screen.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeHider();
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                default:
                    break;
                }
                // This runs after every state, including ones the switch ignores, so the list is
                // redrawn on each state broadcast.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is updated in both branches and only the seek bar is optional. A
                // missing position extra counts as 0.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent
                        .getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to no_track. Otherwise, while the service is
                // stopped and the title shows something other than no_track, the title is cleared
                // instead of showing the new text.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    if (activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null
                                && !activity.statusText
                                        .equals(activity
                                                .getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title unchanged.
                String error = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
