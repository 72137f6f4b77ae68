/*
 * Receiver for ringtone service results, which the activity registers in onStart for RINGTONE_SET
 * and ERROR. Both actions are matched, but neither branch takes any action, so a result leaves the
 * screen unchanged.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100121$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio100121 activity;

    public Radio100121$SetRingtoneReceiver(Radio100121 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
