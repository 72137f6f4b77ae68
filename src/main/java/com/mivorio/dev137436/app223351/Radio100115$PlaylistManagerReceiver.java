/*
 * Applies the playlist manager's broadcasts to the activity passed to its constructor. A loaded or
 * expanded playlist is read from the manager's static current playlist, given the repeat and play
 * modes, installed as the activity's playlist, handed to the audio service and shown in the list.
 * A failed load starts a fresh expansion. Both a completed expansion and an expansion error clear
 * the refresh spinner. A loaded playlist is also saved again straight away.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100115$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio100115 activity;

  public Radio100115$PlaylistManagerReceiver(Radio100115 activity)
  {
    this.activity = activity;
  }

  /**
   * This is the same null-tolerant enum lookup as in the audio receiver: a missing or unknown
   * status gives null, and the error broadcast is then ignored.
   */
  private static PlaylistStatus parseStatus(String status)
  {
    if (status == null)
      return null;
    try
    {
      return PlaylistStatus.valueOf(status);
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // The service is updated only when it is bound and either has no playlist or plays one with
      // the same source as the activity's current playlist. This way a reload never takes the
      // player away from another playlist.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSameSource(this.activity.playlist))))
        updateService = false;
      RepeatMode repeatMode = Radio100115.getRepeatMode();
      PlaylistMode playMode = this.activity.getPlayMode();
      Playlist loadedPlaylist = Radio100115_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayMode(playMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        this.activity.savePlaylist();
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.notifyPlaylistChanged();
        }
        this.activity.refreshPlaybackUi();
        // refreshPlaybackUi only sets the time and the buttons, so the elapsed-time blink is
        // restarted here when the service is paused on the newly installed playlist.
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused))
          this.activity.startPositionBlink();
      }
    }
    else if ("com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // When the manager reports that the saved playlist was not loaded, a fresh expansion is
      // started, and its result returns as PLAYLIST_EXPANDED.
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSameSource(this.activity.playlist))))
        updateService = false;
      RepeatMode repeatMode = Radio100115.getRepeatMode();
      PlaylistMode playMode = this.activity.getPlayMode();
      Playlist expandedPlaylist = Radio100115_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayMode(playMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListAdapter(this.activity.getListView());
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.notifyPlaylistChanged();
        }
      }
      // This runs even when the manager has no playlist, so the spinner started by expandPlaylist
      // stops in both cases.
      this.activity.hideRefreshProgress();
    }
    else if (!"com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev137436.app223351.Radio100115.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String status = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
      PlaylistStatus playlistStatus = parseStatus(status);
      if (playlistStatus != null)
      {
        switch (playlistStatus)
        {
        // Only an expansion error stops the spinner; other error statuses leave the screen
        // unchanged.
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
