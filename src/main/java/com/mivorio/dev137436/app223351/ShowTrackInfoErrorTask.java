/*
 * Closes the loading dialog and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev137436.app223351;

import android.widget.Toast;

final class ShowTrackInfoErrorTask
    implements Runnable
{
    final Radio100115 activity;

    ShowTrackInfoErrorTask(Radio100115 radio100115)
    {
        activity = radio100115;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
