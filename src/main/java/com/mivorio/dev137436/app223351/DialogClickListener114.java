/*
 * Clears radio.showingTrackInfo on any button click; which is ignored, so every button of the
 * dialog has the same effect.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class DialogClickListener114 implements DialogInterface.OnClickListener {

    final Radio100114 radio;

    DialogClickListener114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }
}
