/*
 * Click listener that clears showingTrackInfo on Radio100120 for every button, since which is
 * ignored.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class DialogClickReset implements DialogInterface.OnClickListener {
    final Radio100120 radio;

    DialogClickReset(Radio100120 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
