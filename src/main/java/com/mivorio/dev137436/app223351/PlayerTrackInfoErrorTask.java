/*
 * Closes the loading dialog and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev137436.app223351;

import android.widget.Toast;

final class PlayerTrackInfoErrorTask
    implements Runnable
{
    final Radio100116 activity;

    PlayerTrackInfoErrorTask(Radio100116 radio100116)
    {
        activity = radio100116;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, com.mivorio.dev137436.app223351.R.string.unable_to_get_track_info, 1).show();
    }
}
