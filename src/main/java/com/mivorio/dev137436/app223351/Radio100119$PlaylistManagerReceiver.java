/*
 * Applies the playlist manager service's replies to the Radio100119 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the playlist the manager holds statically, force repeat off, keep
 * the activity's current shuffle mode and push the result into the audio service and the list. The
 * loaded path also saves it back and refreshes the now-playing controls. PLAYLIST_NOT_LOADED
 * starts an expansion, whose result returns as PLAYLIST_EXPANDED, and an ERROR carrying
 * ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100119$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio100119 activity;

    public Radio100119$PlaylistManagerReceiver(Radio100119 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the field is replaced, so it asks whether the service has no
            // playlist or still holds the activity's previous one; only then is the new playlist
            // forced onto the service.
            boolean audioServiceOwnsPlaylist = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist is still set, so a reload keeps its mode; with no old
            // playlist the service's or the saved mode is used.
            PlaylistMode playbackMode = this.activity.getPlaybackMode();
            Playlist playlist = Radio100119_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playbackMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.applyListState(this.activity.getListView());
                // Only the loaded path saves here; expandPlaylist already asks the manager to save
                // after expanding.
                this.activity.savePlaylist();
                if (audioServiceOwnsPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
                Radio100119.isArtworkEnabled();
                Radio100119.isSeekBarEnabled();
                this.activity.refreshNowPlaying();
                // refreshNowPlaying never starts the blink, so a paused track restarts it here.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startTimeBlink();
                }
                Radio100119.isAudioCacheEnabled();
            }
        } else if ("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean audioServiceOwnsPlaylist2 = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode2 = RepeatMode.OFF;
            PlaylistMode playbackMode2 = this.activity.getPlaybackMode();
            Playlist playlist2 = Radio100119_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null) {
                this.activity.playlist = playlist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playbackMode2);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.applyListState(this.activity.getListView());
                if (audioServiceOwnsPlaylist2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
                Radio100119.isAudioCacheEnabled();
            }
            // Hidden even when the manager had no playlist, so a failed expansion still clears the
            // spinner.
            this.activity.hideRefreshSpinner();
        } else if (!"com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev137436.app223351.Radio100119.PlaylistManager.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
            if (error != null) {
                // valueOf throws IllegalArgumentException for an unknown status name; every status
                // other than ERROR_EXPANDING is ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(error);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
