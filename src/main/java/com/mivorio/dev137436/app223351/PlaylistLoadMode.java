package com.mivorio.dev137436.app223351;

/**
 * How a screen's playlist is loaded.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
