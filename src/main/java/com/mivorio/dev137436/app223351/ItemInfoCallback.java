package com.mivorio.dev137436.app223351;

/**
 * Receives the tags of a file or bundled clip; null when they could not be read.
 */
interface ItemInfoCallback {
    void onTrackInfo(TrackInfo info);
}
