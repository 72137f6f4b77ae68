/*
 * Receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR broadcasts; it
 * checks the action but takes no action for either result.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100114$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Radio100114 radio;
  
  public Radio100114$SetRingtoneReceiver(Radio100114 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(action);
    }
  }
}
