/*
 * Turns a metadata reply for one AudioItem into Radio32161's track info state. It closes dialog 3,
 * clears the pending item and the task, fills the text fields, resets the scroll and opens dialog
 * 2.
 */
package com.mivorio.dev137436.app223351;

final class TrackInfoCallback32161 implements ItemInfoCallback {
    final Radio32161 activity;

    TrackInfoCallback32161(Radio32161 radio, AudioItem audioitem) {
        activity = radio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackmetadata) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null reply still opens the dialog, with empty artist, album and year. Title and
        // description always come from the item, and shoutcast is always blank.
        if (trackmetadata != null) {
            activity.trackInfoArtist = trackmetadata.getArtist();
            activity.trackInfoAlbum = trackmetadata.getAlbum();
            activity.trackInfoYear = trackmetadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.runningTrackTask = null;
        activity.showDialog(2);
    }

    final AudioItem item;
}
