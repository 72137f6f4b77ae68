/*
 * Listens for the ringtone service's success and error broadcasts and takes no action on either;
 * the activity registers it in onStart and unregisters it in onStop with its other receivers.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SetRingtoneReceiver extends BroadcastReceiver {
	final Radio32161 activity;
	
	SetRingtoneReceiver(Radio32161 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// nothing to show once the ringtone is set
        } else if ("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(action)) {
        	// errors are not reported here
        }
	}
	
}
