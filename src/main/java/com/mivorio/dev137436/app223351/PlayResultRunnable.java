/*
 * Applies one item's StreamInfo to Radio32162. It closes dialog 3, fills the track info fields
 * through fillTrackInfo, resets the saved scroll to the top, marks the info as showing and then
 * opens dialog 2.
 */
package com.mivorio.dev137436.app223351;

final class PlayResultRunnable implements Runnable {
    final Radio32162 activity;

    PlayResultRunnable(Radio32162 radio, AudioItem audioitem, StreamInfo streaminfo) {
        activity = radio;
        item = audioitem;
        result = streaminfo;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final AudioItem item;
    final StreamInfo result;
}
