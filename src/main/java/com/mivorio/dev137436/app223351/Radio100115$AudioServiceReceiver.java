/*
 * Turns the audio service's broadcasts into screen updates for the activity passed to its
 * constructor. It acts only while that activity's playlist is the one the service plays. State
 * changes drive the play and pause buttons, the blinking of the elapsed time while paused, the
 * seek bar and a redraw of the list rows. Position, now-playing text and error broadcasts update
 * the elapsed time and the title. It reads and writes the activity's package-visible fields
 * directly, so it only works between the activity's onStart, which registers it, and onStop, which
 * unregisters it.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio100115$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio100115 activity;

  public Radio100115$AudioServiceReceiver(Radio100115 activity)
  {
    this.activity = activity;
  }

  /**
   * Maps the state extra to a PlaybackState and returns null for a missing extra or a name that
   * matches no constant, so an unknown state is ignored instead of making valueOf throw out of
   * onReceive.
   */
  private static PlaybackState parseState(String state)
  {
    if (state == null)
      return null;
    try
    {
      return PlaybackState.valueOf(state);
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Every broadcast is dropped while the service plays another playlist, so this screen never
    // shows another playlist's state, position or title.
    if (this.activity.isPlayingThisPlaylist())
    {
      if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
        int playerType = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);
        PlaybackState playbackState = parseState(state);
        if (playbackState == null)
          return;
        switch (playbackState)
        {
        case Preparing:
          if (this.activity.audioService != null)
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopPositionBlink();
          if (this.activity.seekBar != null)
            this.activity.seekBar.setProgress(0);
          this.activity.setTimeText("0:00");
          break;
        case Stopped:
          this.activity.resetPosition();
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopPositionBlink();
          // On stop the title is blanked, unless the stored text is already the no-track message,
          // which is then kept.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            this.activity.setTrackTitle("");
          break;
        case Playing:
          this.activity.refreshPlaybackUi();
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopPositionBlink();
          break;
        case Paused:
          this.activity.updatePlayPauseButtons(false);
          this.activity.startPositionBlink();
          break;
        default:
          break;
        }
        // The rows are redrawn after each recognised state so they are rebuilt against the
        // player's new state.
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.activity.seekBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          int position = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
          this.activity.setTimeText(TimeFormatter.format(position));
        }
      }
      else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
        if ((text != null) && (text.length() != 0))
        {
          // A non-empty text is still blanked when the service reports Stopped and the title is
          // not already the no-track message, matching the Stopped branch above. A null or empty
          // text is replaced by the no-track message.
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            text = "";
        }
        else
        {
          text = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(text);
      }
      else if (!"com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action))
      {
        String message = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
        if (message != null)
          this.activity.setTrackTitle(message);
      }
    }
  }
}
