/*
 * Broadcast receiver that holds a package-visible reference to the radio activity; onReceive
 * copies that reference into a local and changes no state.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100122$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio100122 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio100122 radio = activity;
    }
}
