package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Cancelling Radio100121's progress dialog 3 stops the running info task, drops the task and the
 * item awaiting info, and removes the dialog. With no task, it does nothing.
 */
final class ProgressCancelListener100121 implements DialogInterface.OnCancelListener {
    final Radio100121 radio;

    ProgressCancelListener100121(Radio100121 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
