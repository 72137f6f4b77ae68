/*
 * When the dialog it listens to is cancelled, clears Radio32161's showingTrackInfo flag so the
 * track info no longer counts as open.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class CancelFlagReset implements android.content.DialogInterface.OnCancelListener {
    final Radio32161 activity;

    CancelFlagReset(Radio32161 radio) {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
