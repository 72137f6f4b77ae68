package com.mivorio.dev137436.app223351;

/**
 * Shows Radio100122's elapsed time on its seek bar and time label, once a second while playing.
 */
final class ProgressUpdater implements Runnable {
    final Radio100122 radio;

    ProgressUpdater(Radio100122 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        AudioService service = radio.audioService;
        if (service == null) {
            return;
        }
        int position = service.getPosition();
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(position);
        }
        radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (service.isPlaying() && radio.timeCurrentView != null) {
            radio.timeCurrentView.postDelayed(this, 1000L);
        }
    }
}
