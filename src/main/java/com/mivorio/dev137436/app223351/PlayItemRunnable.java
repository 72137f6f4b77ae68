package com.mivorio.dev137436.app223351;

/**
 * Fills the track-info fields from the stream's status, then replaces dialog 3 with dialog 2.
 */
final class PlayItemRunnable implements Runnable {
    final Radio100121 radio;
    final AudioItem item;
    final StreamInfo source;

    PlayItemRunnable(Radio100121 radio, AudioItem item, StreamInfo source) {
        this.radio = radio;
        this.item = item;
        this.source = source;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.fillTrackInfo(item, source);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
