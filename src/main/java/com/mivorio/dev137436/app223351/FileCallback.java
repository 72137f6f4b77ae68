package com.mivorio.dev137436.app223351;

/**
 * Fills Radio32163's track info from a file's or bundled clip's tags, then replaces the progress
 * dialog 3 with the info dialog 2.
 */
final class FileCallback implements ItemInfoCallback {
    final Radio32163 radio;
    final AudioItem item;

    FileCallback(Radio32163 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTask = null;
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
