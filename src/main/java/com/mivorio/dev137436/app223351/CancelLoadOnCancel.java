/*
 * When the loading dialog is cancelled, stops the pending track-info request, clears its task and
 * item, and closes dialog 3; with no task running it does nothing.
 */
package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

final class CancelLoadOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio100115 activity;

    CancelLoadOnCancel(Radio100115 radio100115)
    {
        activity = radio100115;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            // Removing rather than dismissing the dialog means the next showDialog(3) builds it
            // afresh.
            activity.removeDialog(3);
        }
    }
}
