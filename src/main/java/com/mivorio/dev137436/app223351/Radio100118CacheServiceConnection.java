/*
 * Stores the cache service on the screen when it connects, marks it ready and queues this screen's
 * cache file; when it disconnects, it clears both the flag and the reference.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the cache file to the cache service once it is connected.
 */
final class Radio100118CacheServiceConnection implements ServiceConnection {

	final Radio100118 radio;

	Radio100118CacheServiceConnection( Radio100118 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder) {
		radio.audioCacheService = (AudioCacheService)( (ServiceBinder)rawBinder ).getService();
		radio.serviceReady = true;
		// Runs after the field is assigned, so the call goes through the just-stored service
		// reference.
		radio.audioCacheService.queueCacheFile( "Radio100118_cache.dat" );
	}

	@Override
    public void onServiceDisconnected(ComponentName arg0) {
		radio.serviceReady = false;
        // With the reference cleared along with the ready flag, any later null check on
        // audioCacheService sees the service as gone until it reconnects.
        radio.audioCacheService = null;
    }

}
