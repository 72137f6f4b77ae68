package com.mivorio.dev137436.app223351;

/**
 * Formats a playing position for the time label.
 */
public final class TimeFormatter {
    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
