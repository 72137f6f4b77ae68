/*
 * On failure, closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev137436.app223351;

import android.widget.Toast;

final class TrackInfoErrorRunnable114 implements Runnable {

    final Radio100114 radio;

    TrackInfoErrorRunnable114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
