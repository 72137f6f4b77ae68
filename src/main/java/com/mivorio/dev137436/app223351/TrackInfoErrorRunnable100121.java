/*
 * Runnable that closes dialog 3 on Radio100121 and shows a long toast that track info is
 * unavailable; pending fields stay unchanged.
 */
package com.mivorio.dev137436.app223351;

import android.widget.Toast;

final class TrackInfoErrorRunnable100121 implements Runnable {
    final Radio100121 radio;

    TrackInfoErrorRunnable100121(Radio100121 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
