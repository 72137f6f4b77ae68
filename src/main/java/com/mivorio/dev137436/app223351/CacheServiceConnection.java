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
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        // The index is loaded on every connect, from a file name fixed to this activity.
        activity.cacheService.loadIndex("Radio100116_cache.dat");
        Radio100116.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared before access$7500 runs.
        activity.cacheServiceBound = false;
        Radio100116.access$7500(activity);
        Radio100116.access$4600();
    }
}
