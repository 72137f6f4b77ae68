/*
 * Service connection for Radio100121: connecting stores the AudioCacheService, sets pendingFlag
 * and queues that activity's cache file; disconnecting clears the flag first, then the reference.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection100121 implements ServiceConnection {
    final Radio100121 radio;

    CacheConnection100121(Radio100121 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder that is not a ServiceBinder holding an AudioCacheService fails here with
        // ClassCastException.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.pendingFlag = true;
        radio.cacheService.queueCacheFile("Radio100121_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.pendingFlag = false;
        radio.cacheService = null;
    }
}
