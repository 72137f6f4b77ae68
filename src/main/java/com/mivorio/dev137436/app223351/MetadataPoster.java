package com.mivorio.dev137436.app223351;

/**
 * Replaces Radio100122's progress dialog 3 with the track info dialog 2, filled from a stream's
 * status.
 */
final class MetadataPoster implements Runnable {
    final Radio100122 radio;
    final AudioItem item;
    final StreamInfo info;

    MetadataPoster(Radio100122 radio, AudioItem item, StreamInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
