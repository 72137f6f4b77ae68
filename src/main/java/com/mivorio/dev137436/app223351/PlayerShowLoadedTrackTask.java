package com.mivorio.dev137436.app223351;

final class PlayerShowLoadedTrackTask
    implements Runnable
{
    final AudioItem item;
    final StreamSource source;
    final Radio100117 activity;

    PlayerShowLoadedTrackTask(Radio100117 radio100117, AudioItem audioitem, StreamSource streamsource)
    {
        activity = radio100117;
        item = audioitem;
        source = streamsource;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed before dialog 2 opens, and the flag is set before showDialog so it is
        // already true while dialog 2 is created.
        activity.removeDialog(3);
        Radio100117.access$3000(activity, item, source);
        Radio100117.access$4400(activity);
        activity.infoDialogVisible = true;
        activity.showDialog(2);
        Radio100117.access$3900(activity, item.getId());
    }
}
