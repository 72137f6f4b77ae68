package com.mivorio.dev137436.app223351;

import android.view.View;

/**
 * Run over and over by Radio32163's DelayedHider while a track is paused: shows and hides the
 * elapsed time in turn.
 */
final class ProgressListener implements Runnable {
    final Radio32163 radio;

    ProgressListener(Radio32163 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.trackAvailable ? View.VISIBLE : View.INVISIBLE);
            radio.trackAvailable = !radio.trackAvailable;
        }
    }
}
