/*
 * Radio100118 registers this receiver in onStart for SetRingtoneService's RINGTONE_SET and ERROR
 * broadcasts and unregisters it in onStop. onReceive reads the action and matches both names, but
 * neither branch changes any state or displays anything.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100118$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio100118 activity;

    public Radio100118$SetRingtoneReceiver(final Radio100118 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // No feedback is shown for either broadcast.
        if ("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
