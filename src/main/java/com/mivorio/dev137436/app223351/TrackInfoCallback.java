package com.mivorio.dev137436.app223351;

final class TrackInfoCallback
    implements ItemInfoCallback
{
    final AudioItem item;
    final Radio100115 activity;

    TrackInfoCallback(Radio100115 radio100115, AudioItem audioitem)
    {
        activity = radio100115;
        item = audioitem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Radio100115.access$4800(activity);
        activity.infoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and comment blanked so no
        // values from an earlier track remain.
        if(trackinfo != null)
        {
            activity.infoArtist = trackinfo.getArtist();
            activity.infoAlbum = trackinfo.getAlbum();
            activity.infoComment = trackinfo.getComment();
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoComment = "";
        }
        activity.infoExtra = "";
        activity.infoDescription = item.getDescription();
        Radio100115.access$4400(activity);
        // Set before showDialog so the flag is already true while dialog 2 is being created.
        activity.infoDialogVisible = true;
        Radio100115.access$5200(activity);
        activity.showDialog(2);
    }
}
