package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio100122's binding to the audio cache service, which queues the screen's cache file as soon as
 * it connects.
 */
final class PlaylistServiceConnection implements ServiceConnection {
    final Radio100122 radio;

    PlaylistServiceConnection(Radio100122 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.serviceReady = true;
        radio.audioCacheService.queueCacheFile("Radio100122_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;
        radio.audioCacheService = null;
    }
}
