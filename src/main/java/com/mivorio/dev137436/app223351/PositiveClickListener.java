package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * OK on Radio32163's track info dialog: the dialog is no longer showing.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
    final Radio32163 radio;

    PositiveClickListener(Radio32163 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
