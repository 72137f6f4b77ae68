package com.mivorio.dev137436.app223351;

/**
 * The running download of one FileDownloader intent, as HttpDownloader sees it: where to report
 * progress, and whether it has been cancelled.
 */
class DownloadTask {
    private final FileDownloader downloader;
    private final String fromUri;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    void onProgress(long downloadedBytes, long totalBytes) {
        downloader.broadcastProgress(fromUri, downloadedBytes, totalBytes);
    }
}
