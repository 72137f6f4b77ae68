/*
 * Turns audio service broadcasts into screen updates on the owning activity. Each broadcast is
 * dropped unless the activity's isPlayingOurPlaylist returns true, so a service playing another
 * playlist never changes this screen. STATE_CHANGED maps the state extra to a PlaybackState, sets
 * the play/pause buttons, blinking, seek bar and title, then redraws the list. POSITION_CHANGED
 * moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The
 * receiver reads and writes the activity's package-private fields directly, and the activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio100121$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Owning activity, whose fields (audioService, seekBar, statusText) and UI methods this
     * receiver drives.
     */
    final Radio100121 activity;

    public Radio100121$AudioServiceReceiver(Radio100121 activity) {
        this.activity = activity;
    }

    /**
     * The action is read once, and each branch below handles one broadcast action. The gate is
     * checked before any branch, so a broadcast that arrives while the service holds a playlist
     * from another source changes nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (activity.isPlayingOurPlaylist()) {
            if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);

                // Update state of our buttons appropriately...
                PlaybackState playerState = PlaybackState.valueOf(state);
                // The state string must exactly name a PlaybackState constant. Enum.valueOf on the
                // line above throws NullPointerException when the extra is missing and
                // IllegalArgumentException for an unknown name.
                switch(playerState) {
                    case Playing:
                        // updateNowPlayingUi refreshes time and buttons and schedules the progress
                        // updater while the service is playing; stopBlinking makes sure a
                        // paused-state blink does not leave the time hidden.
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;

                    case Preparing:
                        // A new track is starting, so the title is taken from the service when it
                        // is bound, and the seek bar and time restart at zero. The seek bar is
                        // null after onStop clears it.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused playback shows a blinking time indicator through the activity's
                        // updateTimer until another state calls stopBlinking.
                        activity.startBlinking();
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        // The title is blanked only when it currently shows something other than
                        // the no-track text. A title that already reads "no track" is left in
                        // place, and a null statusText is never touched.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after every state change, the default case included, so list
                // rows can reflect the new playback state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar (for example after onStop set it to null), only the time text
                // is updated. A missing SEEK_POSITION extra counts as 0.
                if (activity.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Check for null/empty and substitute "no item playing" if needed...
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no-track string. A real text while the service
                // is stopped is blanked, unless the title already shows the no-track string.
                // Example: text "Song", service Stopped, statusText "Old" gives an empty title.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null) && activity.audioService.getState() == PlaybackState.Stopped) {
                    if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
