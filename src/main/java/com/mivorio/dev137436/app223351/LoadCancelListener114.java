/*
 * Cancels the dialog's pending track info task and clears its state; when no task is stored, a
 * cancel does nothing.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class LoadCancelListener114 implements DialogInterface.OnCancelListener {

    final Radio100114 radio;

    LoadCancelListener114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            // cancel(true) lets AsyncTask interrupt the running worker; the task and item are
            // cleared afterwards, so a second cancel finds nothing to do.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
