package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Back on Radio32163's track info dialog: the dialog is no longer showing.
 */
final class CancelListener32163 implements DialogInterface.OnCancelListener {
    final Radio32163 radio;

    CancelListener32163(Radio32163 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
