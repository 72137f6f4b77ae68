/*
 * Fills radio's track info from item and streamInfo and shows dialog 2; as a Runnable it does this
 * UI work on whichever thread it is posted to.
 */
package com.mivorio.dev137436.app223351;

final class PlayTrackRunnable114 implements Runnable {

    final Radio100114 radio;
    final AudioItem item;
    final StreamInfo streamInfo;

    PlayTrackRunnable114(final Radio100114 radio, final AudioItem item, final StreamInfo streamInfo) {
        this.radio = radio;
        this.item = item;
        this.streamInfo = streamInfo;
    }

    @Override
    public void run() {
        // Dialog 3 is removed and showingTrackInfo set before dialog 2 is shown.
        radio.removeDialog(3);
        radio.setTrackInfo(item, streamInfo);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
