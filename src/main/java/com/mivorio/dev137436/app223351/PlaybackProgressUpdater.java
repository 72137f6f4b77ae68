package com.mivorio.dev137436.app223351;

/**
 * Refreshes the shown position and reposts itself every 1000 ms only while the service is playing,
 * so a pause ends the loop.
 */
final class PlaybackProgressUpdater implements Runnable {
    final Radio100120 radio;

    PlaybackProgressUpdater(Radio100120 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();

            // A position of -1 shows as 0:00, but the seek bar gets the raw value either way.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setPositionText(Radio100120.formatDurationCompact(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setPositionText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            }

            return;
        }

        // Without a seek bar, timeCurrentView carries the repost and must be non-null while
        // playing.
        radio.debugLog();
        int position = radio.audioService.getPosition();

        if (position != -1) {
            radio.setPositionText(Radio100120.formatDurationCompact(position));
        } else {
            radio.setPositionText("0:00");
        }

        if (radio.audioService.isPlaying()) {
            radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
        }
    }
}
