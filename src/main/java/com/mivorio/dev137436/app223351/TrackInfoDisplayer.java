/*
 * Runs on Radio32161 to swap dialog 3 for info dialog 2, with its fields filled by the activity's
 * fillTrackInfo from the item and stream result, and its scroll reset to the top.
 */
package com.mivorio.dev137436.app223351;

/**
 * Replaces dialog 3 with dialog 2, filled from the stream result.
 */
final class TrackInfoDisplayer implements Runnable {
    final Radio32161 activity;

    TrackInfoDisplayer(Radio32161 radio, AudioItem audioitem, StreamInfo streaminfo) {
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
