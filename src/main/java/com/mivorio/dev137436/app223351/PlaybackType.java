package com.mivorio.dev137436.app223351;

/**
 * How a podcast track is played by default: streamed, or downloaded first.
 */
public enum PlaybackType {
    STREAM,
    DOWNLOAD
}
