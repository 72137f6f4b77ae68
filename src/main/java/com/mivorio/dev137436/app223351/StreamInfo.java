package com.mivorio.dev137436.app223351;

import java.util.Locale;

/**
 * A station's SHOUTcast v1 status line, the body of its /7.html page:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
final class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo(new int[6], "");

    private final int[] numbers;
    private final String songTitle;

    private StreamInfo(int[] numbers, String songTitle) {
        this.numbers = numbers;
        this.songTitle = songTitle;
    }

    /** The one instance that means "no stream data"; screens compare with it by identity. */
    static StreamInfo empty() {
        return EMPTY;
    }

    /**
     * Parses a /7.html page, or returns null when it holds no status line. The song title is all
     * that follows the sixth comma, so it may contain commas itself.
     */
    static StreamInfo parse(String page) {
        String body = page;
        String lower = page.toLowerCase(Locale.ROOT);
        int start = lower.indexOf("<body>");
        int end = lower.lastIndexOf("</body>");
        if (start >= 0 && end > start) {
            body = page.substring(start + "<body>".length(), end);
        }
        String[] fields = body.trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new StreamInfo(numbers, fields[6]);
    }

    int getCurrentListeners() {
        return numbers[0];
    }

    /** Stream status: 0 when the station is offline. */
    int getStatus() {
        return numbers[1];
    }

    int getPeakListeners() {
        return numbers[2];
    }

    int getMaxListeners() {
        return numbers[3];
    }

    /** The unique listeners, which the screens show beside the current ones. */
    int getListenerLimit() {
        return numbers[4];
    }

    int getBitrate() {
        return numbers[5];
    }

    String getSongTitle() {
        return songTitle;
    }

    int getUniqueListeners() {
        return getListenerLimit();
    }

    static StreamInfo getEmpty() {
        return empty();
    }

    int getServerStatus() {
        return getStatus();
    }

    String getCurrentSong() {
        return getSongTitle();
    }

    int getStreamStatus() {
        return getStatus();
    }
}
