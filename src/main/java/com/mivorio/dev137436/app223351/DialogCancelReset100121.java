/*
 * Cancel listener that clears showingTrackInfo on Radio100121, so a cancelled track-info dialog is
 * no longer marked as showing.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class DialogCancelReset100121 implements DialogInterface.OnCancelListener {
    final Radio100121 radio;

    DialogCancelReset100121(Radio100121 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
