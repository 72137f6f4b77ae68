/*
 * Service connection that links Radio100121 to the AudioService. Connecting stores the service,
 * sets serviceBound, updates the now-playing UI and starts blinking when the service is paused on
 * this activity's playlist. It then reconciles the playlists and refreshes the list if a sync is
 * pending. Disconnecting clears only serviceBound.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection100121 implements ServiceConnection {
    final Radio100121 radio;

    PlaybackConnection100121(Radio100121 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlayingUi();

        // Blinking starts only in the Paused state and only when the service is on this activity's
        // playlist.
        if (radio.audioService != null && radio.isPlayingOurPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startBlinking();
        }

        // Without both a playlist and a service the method ends here, so a pending sync is not
        // applied on this connect.
        if ((radio.playlist == null) || (radio.audioService == null)) return;

        Playlist servicePlaylist = radio.audioService.getPlaylist();

        // An absent or empty service playlist takes the activity's playlist. A non-empty copy of the
        // same playlist replaces the activity's playlist and the adapter's list.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            // A non-empty service playlist from another source matches neither branch, so the
            // service keeps it and repeat mode is unchanged.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.updatePlaylist();
            radio.audioService.setRepeatMode(RepeatMode.OFF);
        } else if (radio.playlist.isSameSource(servicePlaylist)) {
            radio.playlist = servicePlaylist;
            radio.audioService.updatePlaylist();
            radio.audioService.setRepeatMode(RepeatMode.OFF);
            // The cast assumes the list adapter is a PlaylistAdapter; a null adapter only skips
            // the update.
            PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }

        // Runs after reconciliation, so the refreshed list reflects any playlist adopted from the
        // service.
        if (radio.pendingSync) {
            radio.refreshList(radio.getListView());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared here, so it can still reference the disconnected service.
        radio.serviceBound = false;
    }
}
