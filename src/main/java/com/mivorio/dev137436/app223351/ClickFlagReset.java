/*
 * On any button click in the dialog it listens to, clears Radio32161's showingTrackInfo flag; the
 * button index i is ignored.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class ClickFlagReset implements android.content.DialogInterface.OnClickListener {
    final Radio32161 activity;

    ClickFlagReset(Radio32161 radio) {
        activity = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
