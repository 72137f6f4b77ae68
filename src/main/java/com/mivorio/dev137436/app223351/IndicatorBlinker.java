/*
 * Runnable that toggles the visibility of Radio100120's timeCurrentView each run, using
 * liveStreamFlag as the phase; it does not repost itself, so blinking needs repeated posting.
 */
package com.mivorio.dev137436.app223351;

import android.view.View;

final class IndicatorBlinker implements Runnable {
    final Radio100120 radio;

    IndicatorBlinker(Radio100120 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        View label = radio.timeCurrentView;
        if (label != null) {
            if (radio.liveStreamFlag) {
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.INVISIBLE);
            }

            // Flipped only when the view exists, so a missing view keeps the phase.
            radio.liveStreamFlag = !radio.liveStreamFlag;
        }
    }
}
