package com.mivorio.dev137436.app223351;

/**
 * Copies the audio service's position into Radio32163's seek bar and elapsed time, and runs again
 * a second later while the track plays.
 */
final class PositionUpdater implements Runnable {
    final Radio32163 radio;

    PositionUpdater(Radio32163 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }
        int position = radio.audioService.getPosition();
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(position);
        }
        // -1: no position is known
        radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (radio.audioService.isProgressing()) {
            if (radio.seekBar != null) {
                radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            } else if (radio.currentTimeView != null) {
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
