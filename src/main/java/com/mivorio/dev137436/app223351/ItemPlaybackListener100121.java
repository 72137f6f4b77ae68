/*
 * Track-load listener for Radio100121 that passes a loaded StreamInfo with its item to
 * applyTrackInfo, and on error -1 or -3 stores the failing url in lastMetadataHtml.
 */
package com.mivorio.dev137436.app223351;

final class ItemPlaybackListener100121 implements TrackLoadListener {
    final Radio100121 radio;
    final AudioItem item;

    ItemPlaybackListener100121(Radio100121 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(StreamInfo source) {
        radio.applyTrackInfo(item, source);
    }

    @Override
    public void onError(String url, int errorCode) {
        String development = "onError: " + errorCode + " for: " + url;
        // Error codes other than -1 and -3 leave the activity unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastMetadataHtml = url;
                break;
            default:
                break;
        }
    }
}
