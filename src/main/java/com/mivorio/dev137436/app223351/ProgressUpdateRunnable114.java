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
                // -1 means there is no position: the seek bar still gets -1, and the label shows
                // 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio100114.access$6300(radio, Radio100114.access$2800(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio100114.access$6300(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // On this path the loop is posted on timeCurrentView, which must then be non-null.
                Radio100114.access$3800();
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio100114.access$6300(radio, Radio100114.access$2800(position));
                } else {
                    Radio100114.access$6300(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
