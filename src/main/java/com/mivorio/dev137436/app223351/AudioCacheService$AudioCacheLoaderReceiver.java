/*
 * Applies the result of a cache load started by the service's loadCache, which comes back as a
 * LOADED, CANCELLED or ERROR broadcast. Each branch acts only when the broadcast's filename equals
 * the service's loadingFile, so results for any other file are dropped. Each branch that acts ends
 * by clearing loading and loadingFile, because loadCache skips a name equal to loadingFile and
 * would otherwise never load that file again.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if("com.mivorio.dev137436.app223351.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FILENAME");
            // On success the loaded file becomes pendingFile, the file the service later saves
            // back to. The parcelled map then replaces the service's cache, a listener built from
            // this receiver is attached to it, and LOADED is sent again under the service's own
            // action.
            if((filename != null) && (filename.equals(service.loadingFile))) {
                service.pendingFile = filename;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev137436.app223351.extra.AUDIO_CACHE");
                if(filename.equals(service.pendingLoad)) service.pendingLoad = "";
                service.cache.setListener(new LoadedCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if("com.mivorio.dev137436.app223351.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FILENAME");
            if((filename != null) && (filename.equals(service.loadingFile))) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if("com.mivorio.dev137436.app223351.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FILENAME");
            if((filename != null) && (filename.equals(service.loadingFile))) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
