package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio32162 to the audio service and reconciles the activity's playlist with the service's.
 */
final class AudioServiceConnection2 implements ServiceConnection {
    final Radio32162 activity;

    AudioServiceConnection2(Radio32162 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        Radio32162.syncUiState();
        activity.updateNowPlayingUi();
        // Paused playback of this playlist resumes as soon as the connection is made.
        if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
            Radio32162.resumePausedPlayback(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            if (playlist1 == null || playlist1.size() == 0) {
                // The service has no playlist yet: hand it ours.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setPlaybackMode(Radio32162.getPlaybackMode());
            } else if (activity.playlist.matches(playlist1)) {
                activity.playlist = playlist1;
                activity.audioService.updatePlaylist();
                activity.audioService.setPlaybackMode(Radio32162.getPlaybackMode());
                Radio32162.getPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist1);
            }
            Radio32162.getPlaybackMode();
            // Playlist and repeat state are restored only after the exchange above.
            if (activity.needsPlaylistRefresh) {
                Radio32162.restorePlaylistState(activity);
                Radio32162.restoreRepeatState(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
