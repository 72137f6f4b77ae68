package com.mivorio.dev137436.app223351;

import android.widget.Toast;

/**
 * Track info was asked for no track: Radio100122's progress dialog goes and a toast says so.
 */
final class NoItemCallback implements Runnable {
    final Radio100122 radio;

    NoItemCallback(Radio100122 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
