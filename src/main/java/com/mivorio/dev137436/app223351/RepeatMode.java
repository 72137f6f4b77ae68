package com.mivorio.dev137436.app223351;

/**
 * What happens when a track ends.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
