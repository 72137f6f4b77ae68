/*
 * Mirrors download progress from the download service into the shared cache map and sends it on
 * under the cache service's own actions. Every branch needs a non-empty uri that the cache already
 * holds, so broadcasts for unknown uris change nothing. DOWNLOADING and DOWNLOADED update the
 * status and are sent on with the target path. CANCELLED only updates the status, and ERROR also
 * sends an error broadcast.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev137436.app223351.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if((uri != null) && (uri.length() > 0) && (service.cache.contains(uri))) {
				String filepath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				service.cache.setStatus(uri, CacheState.DOWNLOADING);
		        service.broadcastDownloading(uri, filepath);
			}
        }
        // This test is not chained to the one above. An intent carries one action, so at most one
        // branch still runs per broadcast.
        if("com.mivorio.dev137436.app223351.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if((uri != null) && (uri.length() > 0) && (service.cache.contains(uri))) {
				String filepath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// The flag goes true on a finished download. This is the reverse of
				// deleteCachedFile, which sets it false when the file is gone.
				service.cache.setFlag(uri, true);
				service.cache.setStatus(uri, CacheState.DOWNLOADED);
		        // Autoplay defaults to false when the downloader's intent lacks it and is passed
		        // unchanged to the DOWNLOADED broadcast.
		        boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
		        service.broadcastDownloaded(uri, filepath, autoplay);
			}
        } else if("com.mivorio.dev137436.app223351.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if((uri != null) && (uri.length() > 0) && (service.cache.contains(uri))) {
				service.cache.setStatus(uri, CacheState.CANCELLED);
			}
        } else if("com.mivorio.dev137436.app223351.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if((uri != null) && (uri.length() > 0) && (service.cache.contains(uri))) {
				service.cache.setStatus(uri, CacheState.ERROR);
                String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                if((message != null) && (message.length() > 0)) {
                    // A non-empty message is sent as EXTRA_ERROR_MESSAGE, with the uri as
                    // EXTRA_FILE. Without one, the error is sent with an empty EXTRA_FILE.
                    service.broadcastErrorMessage(uri, message);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
