package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio100122 to the playback service and reconciles the screen's playlist with the one the
 * service already holds.
 */
final class AudioServiceConnection100122 implements ServiceConnection {
    final Radio100122 radio;

    AudioServiceConnection100122(Radio100122 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeHider();
        }
        if (radio.playlist == null) {
            return;
        }
        Playlist servicePlaylist = radio.audioService.getPlaylist();
        // An absent or empty service playlist takes the screen's; another copy of the screen's
        // playlist replaces the screen's own, so that the list shows what is playing.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.update();
            radio.audioService.setRepeatMode(RepeatMode.OFF);
        } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
            radio.playlist = servicePlaylist;
            radio.audioService.update();
            PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
