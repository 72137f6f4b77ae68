/*
 * Clears the track info shown flag when a dialog button is clicked.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class ResetLoadingOnClick
    implements android.content.DialogInterface.OnClickListener
{
    final Radio100115 activity;

    ResetLoadingOnClick(Radio100115 radio100115)
    {
        activity = radio100115;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
