/*
 * Receives the cache service binding for Radio100114, storing the service on radio and tracking
 * whether the binding is live in cacheServiceBound.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection114 implements ServiceConnection {

    final Radio100114 radio;

    CacheServiceConnection114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // Each bind sets cacheServiceBound and queues the cache file again.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        // The binder must be a ServiceBinder, or the cast above throws ClassCastException before
        // the flag is set.
        radio.cacheServiceBound = true;
        radio.audioCacheService.queueCacheFile("Radio100114_cache.dat");
        Radio100114.getRepeatMode();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared here; audioCacheService still holds the last service, so
        // cacheServiceBound is what tells whether it is live.
        radio.cacheServiceBound = false;
        Radio100114.getRepeatMode();
    }
}
