package com.mivorio.dev137436.app223351;

import android.widget.Toast;

/**
 * Track info asked for no track: Radio32163's progress dialog goes and a toast says so.
 */
final class NoItemRunnable32163 implements Runnable {
    final Radio32163 radio;

    NoItemRunnable32163(Radio32163 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
