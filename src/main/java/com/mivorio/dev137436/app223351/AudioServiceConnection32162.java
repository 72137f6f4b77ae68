/*
 * Binds Radio32162 to the playback service and reconciles the two playlists on connect. A service
 * with a null or empty playlist is handed the screen's. A service whose playlist matches the
 * screen's gives its own copy to the screen and the list adapter. A playlist that doesn't match is
 * left alone. In both handled cases the service updates its playlist and takes its repeat mode
 * from Radio32162.getRepeatMode(). Disconnect only clears serviceBound.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection32162 implements ServiceConnection {
    final Radio32162 activity;

    AudioServiceConnection32162(Radio32162 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast assumes the binder is a ServiceBinder; any other binder throws
        // ClassCastException here.
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateNowPlayingUi();
        // Paused playback of this playlist blinks the time label as soon as the connection is made.
        if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
            activity.hideTimeDisplay();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            if (playlist1 == null || playlist1.size() == 0) {
                // The service has no playlist yet: hand it ours.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setRepeatMode(Radio32162.getRepeatMode());
            } else if (activity.playlist.matches(playlist1)) {
                activity.playlist = playlist1;
                activity.audioService.updatePlaylist();
                activity.audioService.setRepeatMode(Radio32162.getRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist1);
            }
            // The list is refreshed only after the exchange above.
            if (activity.needsPlaylistRefresh) {
                activity.updateListAdapter(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }
}
