/*
 * Reconciles Radio100115 with the playback service once it is bound. It records the service,
 * redraws the playback controls, starts the position blink when the service is paused on this
 * playlist, and then shares playlists. An empty service receives radio's playlist and repeat mode.
 * An equivalent one replaces radio's and the adapter's playlist with its own instance. A different
 * one is left untouched.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection115 implements ServiceConnection {

    final Radio100115 radio;

    PlaybackServiceConnection115(final Radio100115 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder)service).getService();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
            radio.audioService.getState() == PlaybackState.Paused) {
            radio.startPositionBlink();
        }
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist serviceList = radio.audioService.getPlaylist();
            // A null service playlist and a zero-size one are handled alike, so a fresh service
            // always takes radio's list.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(Radio100115.getRepeatMode());
            } else if (radio.playlist.isEquivalent(serviceList)) {
                // Adopt the service's copy of the same playlist.
                radio.playlist = serviceList;
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(Radio100115.getRepeatMode());
                Radio100115.getRepeatMode();
                final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Radio100115.getRepeatMode();
            // updateListAdapter runs after the reconciliation, so it sees whichever playlist
            // instance radio ended up with.
            if (radio.needsPlaylistSync) {
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag changes on disconnect; audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
