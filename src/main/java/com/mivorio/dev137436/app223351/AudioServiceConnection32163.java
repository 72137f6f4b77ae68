package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio32163 to the audio service and reconciles the screen's playlist with the service's:
 * a service without a playlist gets the screen's, and a service holding a copy of it hands its own
 * copy to the screen and its list.
 */
final class AudioServiceConnection32163 implements ServiceConnection {
    final Radio32163 radio;

    AudioServiceConnection32163(Radio32163 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A track of this playlist paused before the screen opened: its time label blinks.
        if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            radio.hideProgress();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.isSameSource(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.prepare();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
