/*
 * Receives the cache service binding for Radio100115, storing the service on radio, with
 * cacheServiceConnected marking whether the binding is live.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection115 implements ServiceConnection {

    final Radio100115 radio;

    CacheServiceConnection115(final Radio100115 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // Each bind sets cacheServiceConnected and queues the cache file again.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        radio.cacheServiceConnected = true;
        radio.audioCacheService.queueCacheFile("Radio100115_cache.dat");
        Radio100115.getRepeatMode();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // A disconnect clears both the flag and the service reference, so later null checks on
        // audioCacheService see that the service is gone.
        radio.cacheServiceConnected = false;
        radio.audioCacheService = null;
        Radio100115.getRepeatMode();
    }
}
