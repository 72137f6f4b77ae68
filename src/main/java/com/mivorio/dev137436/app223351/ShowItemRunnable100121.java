/*
 * As a Runnable, it closes dialog 3 and clears the radio's pending item and load task before
 * filling the track info fields for dialog 2.
 */
package com.mivorio.dev137436.app223351;

/**
 * Shows dialog 2 using only the item's title and description. Artist, album, year and shoutcast are
 * blanked.
 */
final class ShowItemRunnable100121 implements Runnable {
    final Radio100121 radio;
    final AudioItem item;

    ShowItemRunnable100121(Radio100121 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.loadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero opens the dialog at the top, whatever offset an earlier item left.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
