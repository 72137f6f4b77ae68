package com.mivorio.dev137436.app223351;

/**
 * Fills Radio100113's track info from a file's or bundled clip's tags, then replaces the progress
 * dialog 3 with the info dialog 2.
 */
final class FileInfoCallback implements ItemInfoCallback {
    final Radio100113 radio;
    final AudioItem item;

    FileInfoCallback(Radio100113 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
