package com.mivorio.dev137436.app223351;

/**
 * The player's state, sent by name in the STATE_CHANGED broadcast.
 */
public enum PlaybackState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
