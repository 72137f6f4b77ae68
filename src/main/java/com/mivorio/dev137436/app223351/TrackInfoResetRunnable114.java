/*
 * Opens dialog 2 for an item without metadata. The lookup state is cleared, title and description
 * come from item, and artist, album, year and Shoutcast are set to empty strings so that nothing
 * from an earlier item shows.
 */
package com.mivorio.dev137436.app223351;

final class TrackInfoResetRunnable114 implements Runnable {
    final Radio100114 radio;
    final AudioItem item;

    TrackInfoResetRunnable114(final Radio100114 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;    
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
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
