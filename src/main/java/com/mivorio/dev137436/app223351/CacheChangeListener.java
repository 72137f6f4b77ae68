package com.mivorio.dev137436.app223351;

/**
 * Passes each state change of the cache map on as the service's STATUS_CHANGE broadcast.
 */
class CacheChangeListener implements CacheListener {
    private final AudioCacheService service;

    CacheChangeListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState state) {
        service.broadcastStatusChange(uri, state);
    }
}
