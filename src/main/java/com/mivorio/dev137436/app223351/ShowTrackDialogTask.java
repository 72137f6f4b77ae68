/*
 * Opens the track info dialog with only the item's title and description, blanking artist, album,
 * year and Shoutcast text. It first drops the pending item and task references, then resets the
 * scroll to the top and marks the dialog shown.
 */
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
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
