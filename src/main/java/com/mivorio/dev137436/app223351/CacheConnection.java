/*
 * Service connection for the cache service: connecting stores the AudioCacheService on
 * Radio100120, sets cacheServiceBound and queues the activity's own cache file, while
 * disconnecting clears the flag and the reference, so readers of audioCacheService must allow
 * null.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the cache service binding. cacheServiceBound is true only while that binding is connected.
 */
final class CacheConnection implements ServiceConnection {
    final Radio100120 radio;

    CacheConnection(Radio100120 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other
        // binder throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.queueCacheFile("Radio100120_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
    }
}
