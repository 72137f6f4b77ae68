package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

/**
 * Puts Radio100122's track info back at the scroll position it had.
 */
final class ScrollToEndRunnable100122 implements Runnable {
    final Radio100122 radio;
    final ScrollView scrollView;

    ScrollToEndRunnable100122(Radio100122 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
