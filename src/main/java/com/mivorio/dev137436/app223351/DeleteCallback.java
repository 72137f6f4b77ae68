package com.mivorio.dev137436.app223351;

/**
 * Once DeleteFileTask has removed the file of uri, marks its entry no longer cached and READY,
 * and sends the service's DELETED broadcast.
 */
class DeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (!deleted) return;
        service.setFlag(uri, false);
        service.setStatus(uri, CacheState.READY);
        service.broadcastDeleted(uri, path);
    }
}
