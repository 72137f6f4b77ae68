/*
 * Click listener that clears showingTrackInfo on Radio100121 for every button, because the which
 * argument is ignored.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class DialogClickReset100121 implements DialogInterface.OnClickListener {
    final Radio100121 radio;

    DialogClickReset100121(Radio100121 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
