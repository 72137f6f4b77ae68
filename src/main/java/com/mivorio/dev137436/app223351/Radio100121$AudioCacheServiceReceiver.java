/*
 * Broadcast receiver that holds a reference to the Radio100121 activity; its onReceive takes no
 * action on any intent it receives.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100121$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio100121 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
