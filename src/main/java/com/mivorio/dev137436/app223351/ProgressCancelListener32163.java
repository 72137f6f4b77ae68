package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Back on Radio32163's "getting track info" dialog: the running info task is cancelled and
 * forgotten.
 */
final class ProgressCancelListener32163 implements DialogInterface.OnCancelListener {
    final Radio32163 radio;

    ProgressCancelListener32163(Radio32163 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
