/*
 * Runnable that, for Radio32162, takes down dialog 3 and shows a long toast saying the track info
 * could not be got.
 */
package com.mivorio.dev137436.app223351;

import android.widget.Toast;

final class TrackInfoErrorToast32162 implements Runnable {
    final Radio32162 activity;

    TrackInfoErrorToast32162(Radio32162 radio) {
        activity = radio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dismisses dialog 3 first; the 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
