package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service; they need no handling here.
 */
class AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio32161 activity;
	
	/**
	 * Every broadcast is ignored, whatever its action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
