package com.mivorio.dev137436.app223351;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An IntentService that handles one download intent at a time on its worker thread. Cancel
 * requests arrive on the main thread through onStartCommand, which is why the shared fields are
 * volatile.
 */
public class FileDownloader extends IntentService {

    public FileDownloader() {
        // Name given to the worker thread.
        super("FileDownloader");
    }

    // Cancelled indicator
    private volatile boolean cancelled;

    // URI currently being downloaded
    private volatile String currentUri;

    // DownloadTask
    volatile DownloadTask downloadTask;

    /**
     * Download the file
     * @param fromUri Web location of file
     * @param toPath Path for file output
     * @return File that was downloaded or null if error
     */
    private File downloadFile(final String fromUri, final String toPath, final String acceptHeader, final Collection unacceptableMimeTypes, final boolean overwrite) {

        // Verify parameters
        if (fromUri == null || toPath == null) {
            return null;
        }

        // Create the File object from the provided file path
        File outFile = new File(toPath);

        // If the path is to a directory, try to determine the filename automatically
        if (outFile.isDirectory()) {
            final String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename != null) {
                outFile = new File(outFile, filename);
            } else {
                // This is not an IOException, so it skips the catch below and leaves the method
                // without an error broadcast.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
        }

        // If overwrite is false and the file already exists, just return it
        if (!overwrite) {
            if (outFile.exists()) {
                // With overwrite off, an existing file is returned as is, with no DOWNLOADING
                // broadcast and no network access.
                return outFile;
            }
        }

        // Get a lock manager to keep the Wi-Fi adapter awake
        final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference-counted, so the single release in finally frees the lock however
                // many times it was acquired.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    // If acquire is refused, the download goes ahead without holding Wi-Fi awake.
                    e.printStackTrace();
                }
            }

            // Get the absolute output path
            final String outPath = outFile.getAbsolutePath();

            // Get the file using HttpDownloader
            try {
                final Intent intent = new Intent();
                intent.setAction("com.mivorio.dev137436.app223351.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev137436.app223351.extra.TO_PATH", outPath);
                // DOWNLOADING is announced before the connection is opened. Timeouts are 30 s and
                // 60 s.
                sendBroadcast(intent);
                // Kept in a field so onDestroy and a cancel request can mark the running task as
                // cancelled.
                downloadTask = new DownloadTask(this, fromUri);
                final DownloadTask fdTask = downloadTask;
                if (fromUri == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                // Timeouts in milliseconds
                final HttpURLConnection conn = HttpDownloader.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                if (conn != null) {
                    // A null list means every content type is accepted.
                    if (unacceptableMimeTypes == null || !HttpDownloader.hasUnacceptableContentType(conn, unacceptableMimeTypes)) {
                        HttpDownloader.download(conn, outFile, fdTask);
                    } else {
                        // FileNotFoundException is an IOException, so it is caught below and
                        // reported through an ERROR broadcast.
                        conn.disconnect();
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage());
                // A null result tells onHandleIntent not to send DOWNLOADED.
                outFile = null;
            }

        } finally {
            // This runs in finally, so the lock is released even when an exception escapes.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        // Return the downloaded file
        return outFile;
    }

    /**
     * Send broadcast to listeners when the download has been cancelled
     * @param fromUrl URL of file to download
     */
    private void broadcastCancelled(final String fromUrl) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev137436.app223351.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", fromUrl);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Send broadcast to listeners when a download error has occurred
     * @param fromUrl URL of file to download
     * @param errorMessage Error message to broadcast
     */
    private void broadcastError(final String fromUrl, final String errorMessage) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev137436.app223351.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", fromUrl);
        broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Send broadcast to listeners when download progress has reported
     * @param fromUrl Web location of file to download
     * @param downloadedBytes Number of bytes downloaded so far
     * @param totalBytes Total number of bytes
     */
    final void broadcastProgress(final String fromUrl, final long downloadedBytes, final long totalBytes) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev137436.app223351.FileDownloader.broadcast.PROGRESS");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", fromUrl);
        broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.PROGRESS_BYTES", downloadedBytes);
        broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {

        // Cancel the download before proceeding
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.cancelled = true;
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // A CANCEL request was dealt with in onStartCommand; it is not a download.
        if ("com.mivorio.dev137436.app223351.FileDownloader.action.CANCEL".equals(workIntent.getAction())) return;

        // Get parameters
        currentUri = workIntent.getStringExtra("com.mivorio.dev137436.app223351.extra.FROM_URI");
        final String toPath = workIntent.getStringExtra("com.mivorio.dev137436.app223351.extra.TO_PATH");
        final String acceptHeader = workIntent.getStringExtra("com.mivorio.dev137436.app223351.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = workIntent.getStringArrayListExtra("com.mivorio.dev137436.app223351.extra.UNACCEPTABLE_MIME_TYPES");
        // Missing OVERWRITE means an existing file is replaced.
        final boolean overwrite = workIntent.getBooleanExtra("com.mivorio.dev137436.app223351.extra.OVERWRITE", true);

        // Get the file from a web location, write it to the local filesystem, then broadcast the result
        if (currentUri != null && toPath != null) {
            final File file = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

            // Cancellation is checked first, so a file that finished anyway is still reported as
            // cancelled.
            if (cancelled) {
                broadcastCancelled(currentUri);

            } else if (file != null) {
                final boolean autoplay = workIntent.getBooleanExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", false);
                final String fromUrl = currentUri;
                final String localPath = file.getAbsolutePath();

                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev137436.app223351.FileDownloader.broadcast.DOWNLOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.FROM_URI", fromUrl);
                broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.TO_PATH", localPath);
                broadcastIntent.putExtra("com.mivorio.dev137436.app223351.extra.AUTOPLAY", autoplay);
                sendBroadcast(broadcastIntent);
            }
        } else {
            // currentUri may be null here, and then the ERROR broadcast carries a null FROM_URI.
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
        }
    }

    /**
     * Method called to start the service
     * @param intent Service intent
     * @param flags Flags
     * @param startId Start ID
     * @return Result of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev137436.app223351.FileDownloader.action.CANCEL")) {
                final String fromUrl = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FROM_URI");

                // Check if the URLs match
                boolean urlsMatch = false;
                if (fromUrl != null) {
                    // An empty URL neither matches nor counts as missing, so it cancels nothing.
                    if (fromUrl.length() > 0 && fromUrl.equals(currentUri)) {
                        urlsMatch = true;
                    }
                }

                // If no URI was specified, or the specified URI matches the one currently downloading - then cancel
                if (fromUrl == null || urlsMatch) {
                    cancelled = true;
                    if (downloadTask != null) {
                        downloadTask.cancelled = true;
                    }
                    stopSelf();
                }
            }
        }

        // Every intent, cancel requests included, is passed on and queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
