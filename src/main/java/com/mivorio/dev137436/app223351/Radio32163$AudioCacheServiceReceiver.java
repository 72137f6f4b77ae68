/*
 * Broadcast receiver for audio cache events. Each broadcast it receives only triggers the static
 * cache-progress check on Radio32163.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32163$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio32163 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio32163.isCacheProgressEnabled();
    }
}
