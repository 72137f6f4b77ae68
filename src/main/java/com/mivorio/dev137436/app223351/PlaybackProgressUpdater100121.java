/*
 * Progress tick for Radio100121. Each run reads the service position and writes it to the seek
 * bar, if present, and to the time text. It reposts radio.progressUpdater after one second only
 * while the service is playing, and returns at once when there is no service.
 */
package com.mivorio.dev137436.app223351;

final class PlaybackProgressUpdater100121 implements Runnable {
    final Radio100121 radio;

    PlaybackProgressUpdater100121(Radio100121 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        AudioService service = radio.audioService;
        if (service == null) {
            return;
        }

        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();

            // A position of -1 shows 0:00 in the text, while the seek bar is still given -1.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                // A stopped service queues no further tick, so resuming playback needs a new post.
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        } else {
            int position = radio.audioService.getPosition();
            if (position != -1) {
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                // Without a seek bar the tick is posted on timeText, which must exist while
                // playing.
                radio.timeText.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
