package com.mivorio.dev137436.app223351;

/**
 * Hands a stream's status to Radio100113's track info dialog. A status page that is missing or
 * not a status line is remembered, so it is not fetched again.
 */
final class StreamInfoCallback implements TrackLoadListener {
    final Radio100113 radio;
    final AudioItem item;

    StreamInfoCallback(Radio100113 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(StreamInfo info) {
        radio.showTrackInfoLater(item, info);
    }

    @Override
    public void onError(String url, int code) {
        if (code == -1 || code == -3) {
            radio.lastBad7Html = url;
        }
    }
}
