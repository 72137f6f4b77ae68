package com.mivorio.dev137436.app223351;

/**
 * Shows dialog 2 with only the item's title and art URL; artist, album, year and shoutcast are
 * blanked.
 */
final class TrackInfoUpdater2 implements Runnable {
    final Radio32162 activity;

    TrackInfoUpdater2(Radio32162 radio, AudioItem audioitem) {
        activity = radio;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Radio32162.resetTrackInfoState(activity);
        Radio32162.clearTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoArtUrl = item.getArtUrl();
        Radio32162.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final AudioItem item;
}
