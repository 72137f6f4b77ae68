package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Back on Radio100122's track info dialog: the dialog is no longer showing.
 */
final class CancelListener100122 implements DialogInterface.OnCancelListener {
    final Radio100122 radio;

    CancelListener100122(Radio100122 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
