package com.mivorio.dev137436.app223351;

/**
 * Replaces dialog 3 with track-info dialog 2, filled from the item and its metadata.
 */
final class TrackInfoCallback2 implements TrackInfoListener {
    final Radio32161 activity;

    TrackInfoCallback2(Radio32161 radio, AudioItem audioitem) {
        activity = radio;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata) {
        activity.removeDialog(3);
        Radio32161.resetTrackInfoState(activity);
        activity.trackInfoTitle = item.getTitle();
        // Null metadata sets artist, album and year to empty, so none keeps a previous track's
        // value.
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
        activity.trackInfoArtUrl = item.getArtUrl();
        Radio32161.prepareTrackInfo(activity);
        // The cancel and click listeners on dialog 2 reset this flag again.
        activity.showingTrackInfo = true;
        Radio32161.clearTrackInfo(activity);
        activity.showDialog(2);
    }

    final AudioItem item;
}
