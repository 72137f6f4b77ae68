package com.mivorio.dev137436.app223351;

import java.io.Serializable;

/**
 * One entry of the audio cache: its state, progress, the path of its file and whether the file
 * is cached (the keep flag).
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    CacheState state = CacheState.NONE;
    int progress;
    String path = "";
    boolean cached;

    static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isKeep() {
        return isCached();
    }

    public boolean isFlagged() {
        return isCached();
    }
}
