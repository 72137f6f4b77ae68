/*
 * Closes the loading dialog, fills the track info from the loaded stream data, resets its scroll
 * to the top, marks it shown and opens dialog 2.
 */
package com.mivorio.dev137436.app223351;

final class PlayerShowLoadedTrackTask
    implements Runnable
{
    final AudioItem item;
    final StreamInfo source;
    final Radio100117 activity;

    PlayerShowLoadedTrackTask(Radio100117 radio100117, AudioItem audioitem, StreamInfo streamsource)
    {
        activity = radio100117;
        item = audioitem;
        source = streamsource;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.setStreamTrackInfo(item, source);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
