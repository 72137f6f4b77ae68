/*
 * Updates the seek bar and elapsed time text from the playback service's position, and reposts
 * radio.progressRunnable after 1000 ms while the service is playing. The cycle ends on the first
 * run after playback stops or once the service is gone.
 */
package com.mivorio.dev137436.app223351;

final class ProgressUpdateRunnable114 implements Runnable {

    final Radio100114 radio;

    ProgressUpdateRunnable114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00"; the seek bar still receives -1, which
                // ProgressBar clamps to 0.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
