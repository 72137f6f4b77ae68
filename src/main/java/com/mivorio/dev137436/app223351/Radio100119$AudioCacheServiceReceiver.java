/*
 * Broadcast receiver whose onReceive reads its activity field and queries the static audio-cache
 * flag, changing no state.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100119$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio100119 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Radio100119 activity = this.activity;
		Radio100119.isAudioCacheEnabled();
	}
}
