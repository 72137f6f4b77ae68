/*
 * Dialog click listener that clears the showingTrackInfo flag of the Radio32162 it was built with,
 * the same reset its cancel listener performs.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class ClickFlagReset32162 implements android.content.DialogInterface.OnClickListener {
    final Radio32162 activity;

    ClickFlagReset32162(Radio32162 radio) {
        activity = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Any button, whatever its index, resets showingTrackInfo.
        activity.showingTrackInfo = false;
    }
}
