/*
 * Cancel listener that clears showingTrackInfo on Radio100120, so a cancelled track-info dialog is
 * no longer marked as showing.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class DialogCancelReset implements DialogInterface.OnCancelListener {
    final Radio100120 radio;

    DialogCancelReset(Radio100120 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
