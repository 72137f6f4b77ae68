/*
 * Clears the track info shown flag when the dialog is cancelled.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class ResetLoadingOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio100115 activity;

    ResetLoadingOnCancel(Radio100115 radio100115)
    {
        activity = radio100115;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
