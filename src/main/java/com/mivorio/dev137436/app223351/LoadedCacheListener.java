package com.mivorio.dev137436.app223351;

/**
 * The listener of a map that the loader receiver has just put in place: the same STATUS_CHANGE
 * broadcasts, from the receiver's service.
 */
class LoadedCacheListener extends CacheChangeListener {

    LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
