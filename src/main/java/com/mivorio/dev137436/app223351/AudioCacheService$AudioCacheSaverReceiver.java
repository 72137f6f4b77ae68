/*
 * Finishes a cache save started by the service's startSaving, which comes back as a SAVED,
 * CANCELLED or ERROR broadcast. Only a broadcast whose filename equals savingFile is acted on.
 * Each such branch sends the matching service broadcast, clears saving and savingFile, and then
 * starts any load queued in pendingLoad. This is how queueCacheFile switches files: it queues the
 * new name and saves the old one, and however the save ends, the queued load runs here.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if("com.mivorio.dev137436.app223351.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FILENAME");
			if((filename != null) && (filename.equals(service.savingFile))) {
				service.broadcastSaved(filename);
				service.saving = false;
		        service.savingFile = "";
                // loadCache clears pendingLoad itself when it starts that load. The reset below
                // matters when loadCache returns early, for example with a null map or when the
                // name is already loading.
                if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
			}
        } else if("com.mivorio.dev137436.app223351.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FILENAME");
			if((filename != null) && (filename.equals(service.savingFile))) {
				service.broadcastCancelled(filename);
		        service.saving = false;
		        service.savingFile = "";
                if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
			}
        } else if("com.mivorio.dev137436.app223351.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FILENAME");
			if((filename != null) && (filename.equals(service.savingFile))) {
				service.broadcastError();
		        service.saving = false;
		        service.savingFile = "";
                if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);
                    service.pendingLoad = "";
                }
			}
		}
    }
}
