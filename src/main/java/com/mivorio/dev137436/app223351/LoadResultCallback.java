package com.mivorio.dev137436.app223351;

/**
 * Fills Radio100122's track info from a file's or bundled clip's tags, then replaces the progress
 * dialog 3 with the info dialog 2.
 */
final class LoadResultCallback implements ItemInfoCallback {
    final Radio100122 radio;
    final AudioItem item;

    LoadResultCallback(Radio100122 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
