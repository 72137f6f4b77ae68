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
        Radio100114.access$4800(radio);
        Radio100114.access$5200(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoLink = item.getLink();
        Radio100114.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
