/*
 * Applies playlist manager results to the activity. LOADED and EXPANDED both take the playlist the
 * manager holds statically, force repeat off and the activity's playlist mode on it, sync it to
 * the audio service and rebuild the list. LOADED also saves it and refreshes the now-playing UI,
 * while EXPANDED hides the refresh spinner. NOT_LOADED falls back to expandPlaylist, which starts
 * an expand request. SAVED has no effect, and ERROR hides the spinner only for the ERROR_EXPANDING
 * status.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100121$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio100121 activity;

    public Radio100121$PlaylistManagerReceiver(Radio100121 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so the service's playlist is compared
            // with the old activity playlist. It is false when no service is bound or the service
            // holds a playlist from another source. A service with a null playlist leaves it true.
            boolean updateService = true;
            if ((activity.audioService == null)
                    || ((activity.audioService.getPlaylist() != null)
                    && !activity.audioService.getPlaylist().isSameSource(activity.playlist))) {
                updateService = false;
            }
            // Repeat is always reset to OFF here, whatever mode the user stored earlier, while the
            // playlist mode comes from getPlaylistMode before the swap.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loaded = Radio100121_PlaylistManager.getCurrentPlaylist();
            // With no current playlist at the manager, the activity keeps its old playlist and
            // nothing else in this branch runs.
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // savePlaylist registers this playlist with the manager again and sends a SAVE
                // request for it.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlayingUi();
                // updateNowPlayingUi never starts blinking, so a paused service playing this
                // playlist needs the blink restarted here.
                if ((activity.audioService != null) && activity.isPlayingOurPlaylist()
                        && (activity.audioService.getState() == PlaybackState.Paused)) {
                    activity.startBlinking();
                }
            }
        }
        else if ("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same service check as the LOADED branch, made against the playlist in place before
            // the swap.
            boolean updateService = true;
            if ((activity.audioService == null)
                    || ((activity.audioService.getPlaylist() != null)
                    && !activity.audioService.getPlaylist().isSameSource(activity.playlist))) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = Radio100121_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when no expanded playlist was available, so the refresh spinner stops in
            // every EXPANDED case.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev137436.app223351.Radio100121.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stat = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
            if (stat != null) {
                // The status string must name a PlaylistStatus constant; valueOf throws for any
                // other text.
                PlaylistStatus status = PlaylistStatus.valueOf(stat);
                switch(status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                    }
                    break;

                    default:
                        break;
                }
            }
        }
    }
}
