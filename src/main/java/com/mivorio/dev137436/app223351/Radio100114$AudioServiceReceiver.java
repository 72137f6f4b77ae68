/*
 * Turns the audio service's broadcasts into updates of the activity's controls: the play and pause
 * buttons, the blinking time, the seek bar, the time text and the track title. A broadcast is
 * dropped unless the service is playing the activity's own playlist. Otherwise it is dispatched on
 * its action, and state changes also redraw the list so row indicators follow the service.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio100114$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Radio100114 radio;
  
  public Radio100114$AudioServiceReceiver(Radio100114 radio)
  {
    this.radio = radio;
  }
  
  /**
   * Maps the state extra to a PlaybackState. A missing extra or a name that is not a constant
   * gives null, so a malformed broadcast is ignored instead of throwing.
   */
  private static PlaybackState parseState(String state)
  {
    if (state == null) {
      return null;
    }
    try {
      return PlaybackState.valueOf(state);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts about another playlist are ignored, so this screen never shows progress or titles
    // belonging to a different list.
    if (this.radio.isPlayingOurPlaylist()) {
      if ("com.mivorio.dev137436.app223351.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.STATE");
        intent.getIntExtra("com.mivorio.dev137436.app223351.extra.PLAYER_TYPE", 0);
        PlaybackState playbackState = parseState(state);
        if (playbackState == null) {
          return;
        }
        switch (playbackState)
        {
        // A new track is starting: show its title, show the pause button, keep the time steady and
        // zero the progress.
        case Preparing:
          if (this.radio.audioService != null) {
            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
          }
          this.radio.updatePlayPauseButtons(true);
          this.radio.stopBlinking();
          if (this.radio.seekBar != null) {
            this.radio.seekBar.setProgress(0);
          }
          this.radio.setTimeText("0:00");
          break;
        // The title is cleared on stop unless it currently shows the no_track text, which stays
        // visible. A null status leaves the title untouched.
        case Stopped:
          this.radio.resetProgress();
          this.radio.updatePlayPauseButtons(false);
          this.radio.stopBlinking();
          if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
            this.radio.setTrackTitle("");
          }
          break;
        case Playing:
          this.radio.refreshNowPlaying();
          this.radio.updatePlayPauseButtons(true);
          this.radio.stopBlinking();
          break;
        // While paused, the play button returns and the time text blinks until a later Preparing,
        // Playing or Stopped state stops it.
        case Paused:
          this.radio.updatePlayPauseButtons(false);
          this.radio.startBlinking();
          break;
        default:
          break;
        }
        // Redrawn after every parsed state so each row's playing indicator matches the service.
        BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev137436.app223351.broadcast.POSITION_CHANGED".equals(action))
      {
        // The same seek position extra feeds both the seek bar progress and the formatted time
        // text. Without a seek bar, only the time is updated.
        if (this.radio.seekBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          int position = intent.getIntExtra("com.mivorio.dev137436.app223351.extra.SEEK_POSITION", 0);
          this.radio.setTimeText(TimeFormatter.format(position));
        }
      }
      else if ("com.mivorio.dev137436.app223351.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.NOW_PLAYING_TEXT");
        // A missing or empty text shows no_track. A real text is blanked while the service is
        // stopped, unless the title already shows no_track.
        if (nowPlayingText != null && nowPlayingText.length() != 0)
        {
          if (this.radio.audioService != null && this.radio.audioService.getState() == PlaybackState.Stopped
              && this.radio.statusText != null
              && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
            nowPlayingText = "";
          }
        }
        else
        {
          nowPlayingText = this.radio.getString(R.string.no_track);
        }
        this.radio.setTrackTitle(nowPlayingText);
      }
      else if (!"com.mivorio.dev137436.app223351.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev137436.app223351.broadcast.ERROR".equals(action))
      {
        // Only the ERROR action reaches this branch, and TRACK_CHANGED has no effect. The error
        // message replaces the title only when the extra is present.
        String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          this.radio.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
