/*
 * Runnable that opens the track-info dialog for an item without any lookup result, first closing
 * dialog 3 and clearing the pending item and task on Radio100120.
 */
package com.mivorio.dev137436.app223351;

/**
 * Shows dialog 2 using only the item's title and description. Artist, album, year and shoutcast are
 * blanked.
 */
final class ShowItemRunnable implements Runnable {
    final Radio100120 radio;
    final AudioItem item;

    ShowItemRunnable(Radio100120 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero makes the dialog's scroll view start at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
