/*
 * Receives the ringtone service's completion and error broadcasts for the radio activity, which
 * registers it in onStart and unregisters it in onStop; neither action branch changes any state.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100122$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio100122 activity;

    /**
     * Keeps the activity passed in at registration.
     */
    public Radio100122$SetRingtoneReceiver(Radio100122 account) {
        super();
        activity = account;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        if ("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(s)) {
        } else if ("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(s)) {
        }
    }
}
