/*
 * When the dialog it listens to is cancelled, clears Radio32162's showingTrackInfo flag so the
 * track info no longer counts as open.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class CancelFlagReset32162 implements android.content.DialogInterface.OnCancelListener {
    final Radio32162 activity;

    CancelFlagReset32162(Radio32162 radio) {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
