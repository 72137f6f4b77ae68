/*
 * Stores the cache service on the screen when it connects, sets cacheBound and queues this
 * screen's own cache file; when it disconnects, it clears the flag and the reference.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the cache file to the cache service once it is connected.
 */
final class RadioCacheServiceConnection implements ServiceConnection {

	final Radio100117 radio;

	RadioCacheServiceConnection( Radio100117 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder) {
		radio.audioCacheService = (AudioCacheService)( (ServiceBinder)rawBinder ).getService();
		radio.cacheBound = true;
		// Runs after the field is assigned, so the request goes to the service just stored.
		radio.audioCacheService.queueCacheFile( "Radio100117_cache.dat" );
    }

	@Override
    public void onServiceDisconnected(ComponentName arg0) {
		radio.cacheBound = false;
		// Nulling the reference makes checks such as the one in CacheRefreshTask skip all cache
		// work until the service reconnects.
		radio.audioCacheService = null;
    }

}
