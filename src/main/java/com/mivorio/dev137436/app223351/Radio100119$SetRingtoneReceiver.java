/*
 * Registered by the activity in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; onReceive only compares the action string and changes neither the activity nor the
 * screen.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100119$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio100119 activity;

    public Radio100119$SetRingtoneReceiver(Radio100119 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(action);
        }
    }
}
