package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100115$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * Never assigned in this class.
   */
  Radio100115 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts need no handling on this screen
  }
}
