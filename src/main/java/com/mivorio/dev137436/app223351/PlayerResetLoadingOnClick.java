/*
 * Marks the track info dialog as no longer shown when one of its buttons is pressed.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class PlayerResetLoadingOnClick
    implements android.content.DialogInterface.OnClickListener
{
    final Radio100116 activity;

    PlayerResetLoadingOnClick(Radio100116 radio100116)
    {
        activity = radio100116;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.infoDialogVisible = false;
    }
}
