package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding. pendingResume is true only while that binding is connected.
 */
final class CacheConnection implements ServiceConnection {
    final Radio100120 radio;

    CacheConnection(Radio100120 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.pendingResume = true;
        // The activity's own cache file is queued as soon as the binding arrives.
        radio.audioCacheService.queueCacheFile("Radio100120_cache.dat");
        radio.repeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.pendingResume = false;
        radio.releaseCacheService();
        radio.repeatMode();
    }
}
