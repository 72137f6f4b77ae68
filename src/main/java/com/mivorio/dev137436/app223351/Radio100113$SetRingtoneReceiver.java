/*
 * Broadcast receiver bound to the Radio100113 activity given at construction. onReceive tells
 * apart SetRingtoneService's RINGTONE_SET and ERROR actions and takes no further step for either.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100113$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio100113 radio;

	public Radio100113$SetRingtoneReceiver(Radio100113 receiver)
	{
		this.radio = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
