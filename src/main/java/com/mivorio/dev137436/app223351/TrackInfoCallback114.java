package com.mivorio.dev137436.app223351;

final class TrackInfoCallback114 implements TrackInfoListener {

    final Radio100114 radio;
    final AudioItem item;

    TrackInfoCallback114(final Radio100114 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onInfoReceived(final TrackMetadata metaInfo) {
        radio.removeDialog(3);
        Radio100114.access$4800(radio);
        radio.trackInfoTitle = item.getTitle();
        // Null metadata sets artist, album and year to empty strings, so values from an earlier
        // track are not left in place.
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
        // The Shoutcast field is always cleared here. Title and link come from item, not from
        // metaInfo.
        radio.trackInfoShoutcast = "";
        radio.trackInfoLink = item.getLink();
        Radio100114.access$4400(radio);
        radio.showingTrackInfo = true;
        Radio100114.access$5200(radio);
        radio.showDialog(2);
    }
}
