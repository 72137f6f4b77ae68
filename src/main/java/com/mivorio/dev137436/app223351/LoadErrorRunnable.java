package com.mivorio.dev137436.app223351;

/**
 * A bundled clip that can't be opened: Radio32163's track info dialog shows its title and
 * description alone.
 */
final class LoadErrorRunnable implements Runnable {
    final Radio32163 radio;
    final AudioItem item;

    LoadErrorRunnable(Radio32163 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
