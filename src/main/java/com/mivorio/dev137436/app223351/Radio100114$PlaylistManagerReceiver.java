/*
 * Reacts to the playlist manager service's broadcasts for this activity. A loaded or expanded
 * playlist is read from the manager's static current playlist, given repeat OFF and the current
 * shuffle mode, stored in the activity, synced to the audio service and shown in the list. A
 * failed load falls back to expanding from resources, and expansion results or errors hide the
 * refresh spinner.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100114$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Radio100114 radio;
  
  public Radio100114$PlaylistManagerReceiver(Radio100114 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // After this check, setPlaylist below runs only when a service exists and either has no
      // playlist or already holds one matching the activity's list.
      if (this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().matches(this.radio.playlist))) {
        updateService = false;
      }
      // Repeat is forced to OFF on every freshly loaded list; the repeat mode kept in preferences
      // is not applied here.
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.radio.getPlaylistMode();
      Playlist loadedPlaylist = Radio100114_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.radio.playlist = loadedPlaylist;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(playlistMode);
        // The field is assigned first, so inside syncServicePlaylist the activity's playlist and
        // the new one are the same object.
        this.radio.syncServicePlaylist(this.radio.playlist);
        this.radio.updateListView(this.radio.getListView());
        // The loaded list is written straight back through the manager's SAVE action.
        this.radio.savePlaylist();
        if (updateService)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refresh();
        }
        this.radio.refreshNowPlaying();
        // Restarts the blinking time when the service is paused on this list, so the paused look
        // survives the reload.
        if (this.radio.audioService != null && this.radio.isPlayingOurPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
          this.radio.startBlinking();
        }
      }
    }
    else if ("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // No usable saved playlist: expandPlaylist asks the manager to build one from the resource
      // arrays and shows the spinner.
      this.radio.expandPlaylist();
    }
    else if ("com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same steps as PLAYLIST_LOADED except there is no save here, since expandPlaylist already
      // asks the manager to save after expanding.
      if (this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().matches(this.radio.playlist))) {
        updateService = false;
      }
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.radio.getPlaylistMode();
      Playlist expandedPlaylist = Radio100114_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.radio.playlist = expandedPlaylist;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(playlistMode);
        this.radio.syncServicePlaylist(this.radio.playlist);
        this.radio.updateListView(this.radio.getListView());
        if (updateService)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refresh();
        }
      }
      // Hidden even when the manager returns no playlist, so the spinner never stays up after an
      // expansion finishes.
      this.radio.hideProgress();
    }
    else if (!"com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.broadcast.ERROR".equals(action))
    {
      // An unknown status name ends the handler. Only ERROR_EXPANDING has an effect, which is to
      // hide the spinner that expandPlaylist showed.
      String status = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        PlaylistStatus playlistStatus;
        try {
          playlistStatus = PlaylistStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
          return;
        }
        switch (playlistStatus)
        {
        case ERROR_EXPANDING:
          this.radio.hideProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
