/*
 * Applies playlist-manager broadcasts to the radio activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist and given repeat off and the activity's
 * playlist mode. It is then stored in the activity, handed to the bound audio service, and the
 * list adapter is updated. A failed load triggers expansion from resources, and that result
 * arrives here again as PLAYLIST_EXPANDED. Expansion results and expansion errors hide the refresh
 * progress that expandPlaylist showed.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100122$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio100122 activity;

    public Radio100122$PlaylistManagerReceiver(Radio100122 account) {
        super();
        activity = account;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();

        if ("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s)) {
            Playlist p;
            boolean same;

            // This is computed before activity.playlist is replaced, so it compares the service's
            // playlist with the old one, and a service without a playlist counts as the same. It
            // is false without a service, so the later audioService calls under it only run when a
            // service existed.
            if (activity.audioService != null) {
                Playlist pl = activity.audioService.getPlaylist();
                same = pl == null || pl.isSamePlaylist(activity.playlist);
            } else {
                same = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // getPlaylistMode still reads the old playlist at this point, so the current shuffle
            // setting carries over into the reloaded playlist.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            p = Radio100122_PlaylistManager.getCurrentPlaylist();
            // A null manager playlist leaves the activity's playlist and list unchanged.
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                // Only the load path starts a save here; the expand request from expandPlaylist
                // already carries a save-after-expanding extra.
                activity.savePlaylist();
                // When the service held this playlist, or none, it receives the new object and is
                // told to update.
                if (same) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
                activity.updatePlaybackUi();
                // The time hider restarts when the reloaded playlist is paused in the service,
                // which matches how the Paused state broadcast is handled.
                if (activity.audioService != null
                        && activity.isPlayingPlaylist()
                        && activity.audioService
                                .getState() == PlaybackState.Paused) {
                    activity.startTimeHider();
                }
            }
        } else if ("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(s)) {
            // Nothing usable came from the saved file, so the playlist is rebuilt from the
            // resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(s)) {
            Playlist p;
            boolean same;

            if (activity.audioService != null) {
                Playlist pl = activity.audioService.getPlaylist();
                same = pl == null || pl.isSamePlaylist(activity.playlist);
            } else {
                same = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            p = Radio100122_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                if (same) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
            }
            // This runs even when the manager has no playlist, so the spinner is cleared after
            // every expansion broadcast.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(s)) {
        } else if ("com.mivorio.dev137436.app223351.Radio100122.PlaylistManager.broadcast.ERROR".equals(s)) {
            // The STATUS extra must be a PlaylistStatus name or valueOf throws. Only
            // ERROR_EXPANDING clears the refresh progress; other errors leave it as it is.
            s = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
            PlaylistStatus status;
            if (s != null) {
                status = PlaylistStatus.valueOf(s);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
