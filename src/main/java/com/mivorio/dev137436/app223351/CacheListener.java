package com.mivorio.dev137436.app223351;

/**
 * Told by the cache map when an entry's state is set.
 */
public interface CacheListener {
    void onStatusChanged(String uri, CacheState state);
}
