package com.mivorio.dev137436.app223351;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a stream's station status line (/7.html beside the stream) and hands it to the listener
 * on the UI thread; on failure the listener gets onError(url, code) and then StreamInfo.empty().
 */
final class MetadataFetchTask extends InfoTask<String> {
    static final int NOT_A_STATUS_LINE = -1;
    static final int UNREACHABLE = -2;
    static final int HTTP_ERROR = -3;
    private static final int TIMEOUT_MILLIS = 5000;
    /** A status line is short; anything longer is read no further (a stream would never end). */
    private static final int MAX_CHARS = 4096;

    private final TrackLoadListener listener;
    private String url;

    MetadataFetchTask(TrackLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... urls) {
        url = urls[0];
        try {
            URL stream = new URL(url);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            // SHOUTcast v1 serves its pages only to browsers; other clients get the stream.
            HttpURLConnection connection = HttpDownloader.openConnection(page.toString(), null, "Mozilla/5.0",
                    TIMEOUT_MILLIS, TIMEOUT_MILLIS);
            try {
                if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    return HTTP_ERROR;
                }
                StreamInfo info = StreamInfo.parse(read(connection));
                if (info == null) {
                    return NOT_A_STATUS_LINE;
                }
                return info;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return UNREACHABLE;
        }
    }

    private static String read(HttpURLConnection connection) throws IOException {
        StringBuilder page = new StringBuilder();
        Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
        try {
            char[] buffer = new char[1024];
            int count;
            while (page.length() < MAX_CHARS && (count = in.read(buffer)) != -1) {
                page.append(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return page.toString();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof StreamInfo) {
            listener.onResult((StreamInfo) result);
        } else {
            listener.onError(url, (Integer) result);
            listener.onResult(StreamInfo.empty());
        }
    }
}
