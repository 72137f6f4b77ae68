package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

/**
 * Scrolls Radio100121's track info dialog back to its saved offset trackInfoScrollY.
 */
final class ScrollToEndRunnable100121 implements Runnable {
    final Radio100121 radio;
    final ScrollView scrollView;

    ScrollToEndRunnable100121(Radio100121 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
