/*
 * Dialog cancel listener that cancels Radio100120's pending track-info task, forgets its item and
 * removes dialog 3; with no pending task it does nothing.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Radio100120 radio;

    CancelTaskOnCancel(Radio100120 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
