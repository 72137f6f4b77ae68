/*
 * Broadcast receiver that keeps a reference to the activity and leaves every intent it receives
 * without effect.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100114$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Radio100114 radio;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
