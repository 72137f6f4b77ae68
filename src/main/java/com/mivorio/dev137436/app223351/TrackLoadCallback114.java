/*
 * Receives the outcome of loading one track: on success it forwards item and its StreamInfo to
 * radio.postTrackInfo.
 */
package com.mivorio.dev137436.app223351;

final class TrackLoadCallback114 implements TrackLoadListener {

    final Radio100114 radio;
    final AudioItem item;

    TrackLoadCallback114(final Radio100114 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(final StreamInfo strmInf) {
        radio.postTrackInfo(item, strmInf);
    }

    @Override
    public void onError(final String filePath, final int reason) {
        final String message = "onError: " + reason + " for: " + filePath;
        // Only reasons -3 and -1 record filePath in radio.lastBadHtml, replacing any earlier path;
        // every other reason changes nothing.
        switch (reason) {
            case -3:
            case -1:
                radio.lastBadHtml = filePath;
                break;
            default:
                break;
        }
    }
}
