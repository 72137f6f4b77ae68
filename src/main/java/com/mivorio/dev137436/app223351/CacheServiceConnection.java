/*
 * Connects the player activity to the audio cache service: on connect it stores the service, marks
 * it bound and queues the cache file; on disconnect it clears both.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{
    final Radio100116 activity;

    CacheServiceConnection(Radio100116 radio100116)
    {
        activity = radio100116;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        // The same fixed file name is queued on every connection, so each reconnect queues it
        // again.
        activity.cacheService.queueCacheFile("Radio100116_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared before the service is dropped.
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
