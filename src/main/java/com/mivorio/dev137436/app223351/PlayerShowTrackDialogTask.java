package com.mivorio.dev137436.app223351;

final class PlayerShowTrackDialogTask
    implements Runnable
{
    final AudioItem item;
    final Radio100116 activity;

    PlayerShowTrackDialogTask(Radio100116 radio100116, AudioItem audioitem)
    {
        activity = radio100116;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only title and description; every other info field is blanked so
        // nothing from a previous track remains.
        activity.removeDialog(3);
        Radio100116.access$4800(activity);
        Radio100116.access$5200(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoExtra = "";
        activity.infoDescription = item.getDescription();
        Radio100116.access$4400(activity);
        activity.infoDialogVisible = true;
        activity.showDialog(2);
    }
}
