package com.mivorio.dev137436.app223351;

final class ShowTrackDialogTask
    implements Runnable
{
    final AudioItem item;
    final Radio100115 activity;

    ShowTrackDialogTask(Radio100115 radio100115, AudioItem audioitem)
    {
        activity = radio100115;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only title and description; every other info field is blanked so
        // nothing from a previous track remains.
        activity.removeDialog(3);
        Radio100115.access$4800(activity);
        Radio100115.access$5200(activity);
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoExtra = "";
        activity.infoDescription = item.getDescription();
        Radio100115.access$4400(activity);
        activity.infoDialogVisible = true;
        activity.showDialog(2);
    }
}
