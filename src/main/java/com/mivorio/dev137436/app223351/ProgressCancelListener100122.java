/*
 * When the track info progress dialog is cancelled, this stops Radio100122's pending task,
 * allowing interruption, clears the task and pending item, and removes dialog 3. With no pending
 * task, nothing happens.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Cancelling Radio100122's "getting track info" dialog cancels the fetch that runs.
 */
final class ProgressCancelListener100122 implements DialogInterface.OnCancelListener {
    final Radio100122 radio;

    ProgressCancelListener100122(Radio100122 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
