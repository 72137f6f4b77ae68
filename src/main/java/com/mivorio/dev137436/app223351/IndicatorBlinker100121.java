/*
 * Runnable that toggles the visibility of Radio100121's timeText each run, using hasSharingEnabled
 * as the phase; it does not repost itself.
 */
package com.mivorio.dev137436.app223351;

import android.view.View;

final class IndicatorBlinker100121 implements Runnable {
    final Radio100121 radio;

    IndicatorBlinker100121(Radio100121 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        View textView = radio.timeText;
        if (textView != null) {
            if (radio.hasSharingEnabled) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
            // Example: with the flag true the text is shown and the flag becomes false, so the
            // next run hides it.
            radio.hasSharingEnabled = !radio.hasSharingEnabled;
        }
    }
}
