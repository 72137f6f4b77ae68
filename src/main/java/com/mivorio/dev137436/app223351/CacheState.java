package com.mivorio.dev137436.app223351;

/**
 * State of one audio cache entry: its download, and (for the list rows) its playback. Sent by
 * name in the cache's STATUS_CHANGE broadcast.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
