package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * OK on Radio100122's track info dialog: the dialog is no longer showing.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final Radio100122 radio;

    OkClickListener(Radio100122 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
