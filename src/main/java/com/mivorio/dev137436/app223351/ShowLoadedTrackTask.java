package com.mivorio.dev137436.app223351;

final class ShowLoadedTrackTask
    implements Runnable
{
    final AudioItem item;
    final StreamSource source;
    final Radio100116 activity;

    ShowLoadedTrackTask(Radio100116 radio100116, AudioItem audioitem, StreamSource streamsource)
    {
        activity = radio100116;
        item = audioitem;
        source = streamsource;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed before dialog 2 opens, and the flag is set before showDialog so it is
        // already true while dialog 2 is created.
        activity.removeDialog(3);
        Radio100116.access$3000(activity, item, source);
        Radio100116.access$4400(activity);
        activity.infoDialogVisible = true;
        activity.showDialog(2);
        Radio100116.access$3900(activity, item.getId());
    }
}
