/*
 * Tracks Radio32161's binding to the audio cache service: on connect it stores the service, sets
 * cacheBound and queues the screen's cache file; on disconnect it clears both the flag and the
 * reference.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32161 implements ServiceConnection {
    final Radio32161 activity;

    CacheServiceConnection32161(Radio32161 radio) {
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        // The file is queued only after cacheBound is set, so the flag is already true during the
        // hand-over.
        activity.audioCacheService.queueCacheFile("Radio32161_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheBound = false;
        // Clearing the reference as well as the flag leaves no service to call once the binding is
        // gone.
        activity.audioCacheService = null;
    }
}
