/*
 * Receives the metadata result for one item, fills radio's track info fields from it, and then
 * opens dialog 2 in place of dialog 3.
 */
package com.mivorio.dev137436.app223351;

final class TrackInfoCallback114 implements ItemInfoCallback {

    final Radio100114 radio;
    final AudioItem item;

    TrackInfoCallback114(final Radio100114 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(final TrackInfo metaInfo) {
        radio.removeDialog(3);
        // Clearing trackInfoItem here, and trackInfoTask below, marks the lookup as finished, so a
        // later cancel of the dialog finds no task to stop.
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result gives an empty artist, album and year rather than leaving the values of an
        // earlier item.
        if (metaInfo != null) {
            radio.trackInfoArtist = metaInfo.getArtist();
            radio.trackInfoAlbum = metaInfo.getAlbum();
            radio.trackInfoYear = metaInfo.getYear();
        }       
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here. Title and description come from item, not
        // from metaInfo.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
