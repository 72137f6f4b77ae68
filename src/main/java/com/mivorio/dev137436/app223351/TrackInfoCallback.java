/*
 * Receives fetched track details for an item and shows them in the activity's info dialog,
 * replacing the loading dialog.
 */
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
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year blanked so no
        // values from an earlier track remain.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The Shoutcast text is blanked on every call, so it never carries over from a stream
        // shown earlier.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The task reference is cleared only after all fields are set, just before dialog 2 opens
        // with scroll at the top.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
