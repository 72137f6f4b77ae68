package com.mivorio.dev137436.app223351;

/**
 * Replaces Radio32163's progress dialog 3 with the track info dialog 2, filled from a stream's
 * status.
 */
final class MetadataLoadedRunnable implements Runnable {
    final Radio32163 radio;
    final AudioItem item;
    final StreamInfo info;

    MetadataLoadedRunnable(Radio32163 radio, AudioItem item, StreamInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, info);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
