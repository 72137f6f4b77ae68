/*
 * Stores the audio cache service for Radio100119 on connect, sets cacheReady and queues the
 * screen's cache file; a disconnect undoes both.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio100119's cache connection: hands the cache file to the cache service once it is connected.
 */
final class CacheServiceConnection100119 implements ServiceConnection {

	final Radio100119 radio;

	CacheServiceConnection100119( Radio100119 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder) {
		radio.audioCacheService = (AudioCacheService)( (ServiceBinder)rawBinder ).getService();
		radio.cacheReady = true;
		radio.audioCacheService.queueCacheFile( "Radio100119_cache.dat" );
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		radio.cacheReady = false;
		// The reference is dropped along with the flag, so after a disconnect cacheReady is false
		// and audioCacheService is null together.
		radio.audioCacheService = null;
	}
}
