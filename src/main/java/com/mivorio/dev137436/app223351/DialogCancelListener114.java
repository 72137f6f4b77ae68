/*
 * Clears radio.showingTrackInfo when the dialog this listener is attached to is cancelled, such as
 * by the back key.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class DialogCancelListener114 implements DialogInterface.OnCancelListener {

    final Radio100114 radio;

    DialogCancelListener114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        radio.showingTrackInfo = false;       
    }
}
