/*
 * Track-info callback for Radio100121. It closes dialog 3, clears pendingItem and loadTask, copies
 * the item's title and description and the lookup's artist, album and year, then opens dialog 2.
 */
package com.mivorio.dev137436.app223351;

final class ItemInfoHandler100121 implements ItemInfoCallback {
    final Radio100121 radio;
    final AudioItem item;

    ItemInfoHandler100121(Radio100121 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left as empty strings.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Scroll position 0 makes the dialog's scroll view start at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadTask = null;
        radio.showDialog(2);
    }
}
