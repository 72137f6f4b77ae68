/*
 * Broadcast receiver holding an owner activity reference; onReceive only copies that field into a
 * local.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100113$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio100113 owner;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio100113 owner = this.owner;
	}
}
