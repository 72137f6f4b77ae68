package com.mivorio.dev137436.app223351;

/**
 * The order in which a playlist advances.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
