package com.mivorio.dev137436.app223351;

/**
 * The audio cache's switches, read by the cache tasks: whether a cached file may be kept, and whether a
 * queued one may be downloaded. The app has the audio cache switched off, so both answer false.
 */
final class PreferenceFlags {
    private PreferenceFlags() {
    }

    static boolean isStorageAvailable() {
        return false;
    }

    static boolean isAutoDownloadEnabled() {
        return false;
    }

    static boolean isConnected() {
        return isStorageAvailable();
    }

    static boolean isCacheEnabled() {
        return isStorageAvailable();
    }

    static boolean isKeepCache() {
        return isStorageAvailable();
    }

    static boolean isCacheMaintained() {
        return isStorageAvailable();
    }

    static boolean isDownloadAllowed() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueueEnabled() {
        return isAutoDownloadEnabled();
    }

    static boolean isAutoDownload() {
        return isAutoDownloadEnabled();
    }

    static boolean isQueueMaintained() {
        return isAutoDownloadEnabled();
    }
}
