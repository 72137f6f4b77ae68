/*
 * When the player's loading dialog is cancelled, stops the running info task, drops it and the
 * item it was fetching, and closes dialog 3; with no task running, nothing happens.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class PlayerCancelLoadOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio100116 activity;

    PlayerCancelLoadOnCancel(Radio100116 radio100116)
    {
        activity = radio100116;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
