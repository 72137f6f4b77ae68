/*
 * Receives fetched track details and shows them in the player's info dialog after closing the
 * loading dialog. A null TrackInfo still opens the dialog, with artist, album and comment blanked.
 */
package com.mivorio.dev137436.app223351;

final class PlayerTrackInfoCallback
    implements ItemInfoCallback
{
    final AudioItem item;
    final Radio100116 activity;

    PlayerTrackInfoCallback(Radio100116 radio100116, AudioItem audioitem)
    {
        activity = radio100116;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.infoTitle = item.getTitle();
        if(trackinfo != null)
        {
            activity.infoArtist = trackinfo.getArtist();
            activity.infoAlbum = trackinfo.getAlbum();
            // The year is stored in the comment field, which the dialog shows.
            activity.infoComment = trackinfo.getYear();
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoComment = "";
        }
        activity.infoExtra = "";
        activity.infoDescription = item.getDescription();
        activity.savedScrollY = 0;
        activity.infoDialogVisible = true;
        // The info task is cleared only after all fields are filled and just before the dialog
        // opens.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
