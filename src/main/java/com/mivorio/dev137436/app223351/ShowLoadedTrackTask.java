/*
 * Closes the loading dialog, fills the player's track info from the loaded stream data, resets the
 * saved scroll to the top, marks the dialog visible and opens dialog 2.
 */
package com.mivorio.dev137436.app223351;

final class ShowLoadedTrackTask
    implements Runnable
{
    final AudioItem item;
    final StreamInfo source;
    final Radio100116 activity;

    ShowLoadedTrackTask(Radio100116 radio100116, AudioItem audioitem, StreamInfo streamsource)
    {
        activity = radio100116;
        item = audioitem;
        source = streamsource;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.setStreamTrackInfo(item, source);
        activity.savedScrollY = 0;
        activity.infoDialogVisible = true;
        activity.showDialog(2);
    }
}
