package com.mivorio.dev137436.app223351;

/**
 * Hands a stream's status to Radio32163's track info dialog. A status page that is missing or
 * not a status line is remembered, so it is not fetched again.
 */
final class MetadataCallback32163 implements TrackLoadListener {
    final Radio32163 radio;
    final AudioItem item;

    MetadataCallback32163(Radio32163 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(StreamInfo info) {
        radio.onMetadataLoaded(item, info);
    }

    @Override
    public void onError(String url, int code) {
        if (code == -1 || code == -3) {
            radio.trackInfoHtml = url;
        }
    }
}
