package com.mivorio.dev137436.app223351;

import android.view.View;

/**
 * One beat of Radio100122's blinking time label while its track is paused.
 */
final class HideCallback implements Runnable {
    final Radio100122 radio;

    HideCallback(Radio100122 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        View timeView = radio.timeCurrentView;
        if (timeView != null) {
            timeView.setVisibility(radio.forceShare ? View.VISIBLE : View.INVISIBLE);
            radio.forceShare = !radio.forceShare;
        }
    }
}
