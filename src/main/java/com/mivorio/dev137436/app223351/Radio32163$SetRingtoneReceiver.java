/*
 * Broadcast receiver that the activity registers in onStart and unregisters in onStop for the
 * ringtone service's RINGTONE_SET and ERROR actions. onReceive only compares the incoming action
 * against those strings and changes no state.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32163$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio32163 radio;

    public Radio32163$SetRingtoneReceiver(Radio32163 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev137436.app223351.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev137436.app223351.SetRingtoneService.ERROR".equals(action);
        }
    }
}
