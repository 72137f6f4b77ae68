package com.mivorio.dev137436.app223351;

/**
 * Hands a stream's status to Radio100122's track info dialog. A status page that is missing or not
 * a status line is remembered, so it is not fetched again.
 */
final class LoadErrorCallback implements TrackLoadListener {
    final Radio100122 radio;
    final AudioItem item;

    LoadErrorCallback(Radio100122 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(StreamInfo info) {
        radio.showTrackMetadata(item, info);
    }

    @Override
    public void onError(String url, int code) {
        if (code == -1 || code == -3) {
            radio.lastErrorHtml = url;
        }
    }
}
