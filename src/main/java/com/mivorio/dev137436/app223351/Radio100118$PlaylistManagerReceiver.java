/*
 * Applies playlist manager results to a Radio100118: a loaded or expanded playlist replaces the
 * activity's playlist, is handed to the audio service and is shown in the list. A failed load
 * falls back to expanding the playlist from resources, and that result comes back through the
 * PLAYLIST_EXPANDED branch. The playlist is not carried in the broadcast; it is read from the
 * static Radio100118_PlaylistManager.getCurrentPlaylist().
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100118$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio100118 activity;

    public Radio100118$PlaylistManagerReceiver(final Radio100118 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio100118 thisActivity = activity;

        String action = intent.getAction();

        if ("com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the one the activity held until now: the service is re-pointed only if it had
            // no playlist or was already on this one.
            boolean attachToService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat is forced off on each loaded playlist, while the order comes from
            // getPlaylistOrder, which prefers the old playlist's mode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistOrder();
            Playlist loaded = Radio100118_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity and the service untouched.
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylistToService(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Only a loaded playlist is saved here; expandPlaylist asks the manager to save
                // after expanding.
                activity.savePlaylist();
                if (attachToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                activity.refreshNowPlaying();
                // A service paused on this playlist gets its blinking time display started again.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean attachToService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistOrder();
            Playlist expanded = Radio100118_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylistToService(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (attachToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }
            // The refresh indicator is hidden even when no expanded playlist is available.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev137436.app223351.Radio100118.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
            if (stateName != null) {
                // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING needs action,
                // ending the refresh indicator that expandPlaylist started.
                PlaylistStatus pls = PlaylistStatus.valueOf(stateName);
                switch (pls) {
                    case ERROR_EXPANDING:
                        thisActivity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
