/*
 * Handles the binding to the playback service for Radio100114. It stores the service, refreshes
 * the now-playing display, starts blinking when the service is paused on this playlist, and then
 * reconciles playlists. An empty service receives radio's playlist. A service holding an
 * equivalent playlist hands its own instance to radio and the adapter, so both sides share one
 * object. A service with a different playlist is left alone.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection114 implements ServiceConnection {

    final Radio100114 radio;

    PlaybackServiceConnection114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.refreshNowPlaying();
        // Blinking starts only when the service is paused on this activity's playlist; playing or
        // stopped states leave the time view as it is.
        if (radio.audioService != null && radio.isPlayingOurPlaylist() &&
            radio.audioService.getState() == PlaybackState.Paused) {
            radio.startBlinking();
        }
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist serviceList = radio.audioService.getPlaylist();
            // A null service playlist and a zero-size one are handled alike, so a fresh service
            // always takes radio's list.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setOwnerTag(Radio100114.getRepeatMode());
            } else if (radio.playlist.isEquivalent(serviceList)) {
                // Adopt the service's copy of the same playlist.
                radio.playlist = serviceList;
                radio.audioService.syncPlaylist();
                radio.audioService.setOwnerTag(Radio100114.getRepeatMode());
                Radio100114.getRepeatMode();
                final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Radio100114.getRepeatMode();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared on disconnect; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
