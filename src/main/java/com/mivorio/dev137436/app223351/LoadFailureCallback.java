package com.mivorio.dev137436.app223351;

/**
 * Shows Radio100122's track info dialog with the track's title and description alone, when its
 * bundled clip can't be opened.
 */
final class LoadFailureCallback implements Runnable {
    final Radio100122 radio;
    final AudioItem item;

    LoadFailureCallback(Radio100122 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
