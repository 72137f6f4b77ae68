package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio32163's connection to the audio cache service, which loads the screen's cache file once
 * bound. The screen never binds it.
 */
final class CacheServiceConnection32163 implements ServiceConnection {
    final Radio32163 radio;

    CacheServiceConnection32163(Radio32163 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.queueCacheFile("Radio32163_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
