/*
 * Track-load listener for Radio100120 that passes a loaded StreamInfo with its item to
 * onTrackInfoReady, and on error -1 or -3 stores the failing url in lastHtml.
 */
package com.mivorio.dev137436.app223351;

final class ItemPlaybackListener implements TrackLoadListener {
    final Radio100120 radio;
    final AudioItem item;

    ItemPlaybackListener(Radio100120 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(StreamInfo source) {
        radio.onTrackInfoReady(item, source);
    }

    @Override
    public void onError(String url, int errorCode) {
        String development = "onError: " + errorCode + " for: " + url;
        // Any other error code changes no activity state.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
