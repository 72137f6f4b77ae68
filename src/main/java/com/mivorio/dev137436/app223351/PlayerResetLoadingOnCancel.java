/*
 * Marks the track info dialog as no longer shown when the user cancels it.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class PlayerResetLoadingOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio100116 activity;

    PlayerResetLoadingOnCancel(Radio100116 radio100116)
    {
        activity = radio100116;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.infoDialogVisible = false;
    }
}
