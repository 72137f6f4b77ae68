/*
 * Runnable that shows Radio32162's track info from the AudioItem alone: it drops dialog 3, clears
 * the pending item and running task references, fills the fields and opens dialog 2 from the top.
 */
package com.mivorio.dev137436.app223351;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast are
 * blanked.
 */
final class TrackInfoUpdater32162 implements Runnable {
    final Radio32162 activity;

    TrackInfoUpdater32162(Radio32162 radio, AudioItem audioitem) {
        activity = radio;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.runningTrackTask = null;
        activity.trackInfoTitle = item.getTitle();
        // These are blanked rather than left as they were, so values from an earlier track do not
        // show in the dialog.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final AudioItem item;
}
