package com.mivorio.dev137436.app223351;

/**
 * Shows Radio100120's track info dialog for a stream: removes dialog 3, fills the fields from the
 * item and its status line, and shows dialog 2 from the top.
 */
final class TrackInfoReadyRunnable implements Runnable {
    final Radio100120 radio;
    final AudioItem item;
    final StreamInfo info;

    TrackInfoReadyRunnable(Radio100120 radio, AudioItem item, StreamInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.fillTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
