/*
 * Broadcast receiver tied to a Radio100118 through its activity field; onReceive copies that
 * reference into a local and changes nothing.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100118$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio100118 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio100118 thisActivity = activity;
    }
}
