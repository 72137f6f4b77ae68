package com.mivorio.dev137436.app223351;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * FileDownloader's HTTP part: opens the connection, checks the answer's content type, and copies
 * the body to a file.
 */
final class HttpDownloader {

    static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
            int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (acceptHeader != null) conn.setRequestProperty("Accept", acceptHeader);
        if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
        conn.setConnectTimeout(connectTimeoutMillis);
        conn.setReadTimeout(readTimeoutMillis);
        return conn;
    }

    /** True when the answer's content type starts with one of mimeTypes. */
    static boolean hasUnacceptableContentType(HttpURLConnection conn, Collection<String> mimeTypes) {
        String contentType = conn.getContentType();
        if (contentType == null) return false;
        for (String mimeType : mimeTypes) {
            if (contentType.startsWith(mimeType)) return true;
        }
        return false;
    }

    /**
     * Copies the body to outFile, reporting progress to task and stopping once it is cancelled.
     * An error answer throws before outFile is touched; a failed or cancelled copy leaves no
     * partial file behind.
     */
    static void download(HttpURLConnection conn, File outFile, DownloadTask task) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            boolean complete = false;
            try (OutputStream out = new FileOutputStream(outFile)) {
                final long total = conn.getContentLength();
                final byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while (!task.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    task.onProgress(done, total);
                }
                complete = !task.cancelled;
            } finally {
                if (!complete) outFile.delete();
            }
        } finally {
            conn.disconnect();
        }
    }
}
